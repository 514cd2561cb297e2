package app.analysis

import android.util.Size

class ImageProxyWithInfo(val wrapped: ImageProxyWrapper, private val size: Size?, val info: ImageInfoImpl) {
    val width get() = size?.width ?: wrapped.width
    val height get() = size?.height ?: wrapped.height
    val lock = Any()

    fun close() = wrapped.close()
}
