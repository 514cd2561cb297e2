/*
 * Holds an image wrapper so that it can be closed later through release().
 */
package app.analysis

class PendingRelease(val image: ImageProxyWrapper) {
    fun release() = image.close()
}
