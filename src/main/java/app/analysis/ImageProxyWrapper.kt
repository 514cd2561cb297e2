/*
 * Wraps an optional Image; with no image, width and height read 0 and close does nothing.
 */
package app.analysis

import android.media.Image

class ImageProxyWrapper(val image: Image?, val info: ImageInfoImpl) {
    val width get() = image?.width ?: 0
    val height get() = image?.height ?: 0

    fun close() = image?.close()
}
