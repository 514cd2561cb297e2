/*
 * Wraps an image proxy with an optional size; width and height come from size when it is given and
 * from the wrapped image otherwise. cropRect is computed once, at construction, for example
 * 0,0,200,200 for a 200x200 image without a size.
 */
package app.analysis

import android.graphics.Rect
import android.util.Size

class ImageProxyWithInfo(val wrapped: ImageProxyWrapper, private val size: Size?, val info: ImageInfoImpl) {
    val width get() = size?.width ?: wrapped.width
    val height get() = size?.height ?: wrapped.height
    var cropRect = Rect(0, 0, width, height)
    val lock = Any()

    fun close() = wrapped.close()
}
