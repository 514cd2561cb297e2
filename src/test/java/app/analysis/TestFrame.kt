/*
 * A test Image whose single plane is built in the constructor, where code, pixels and data are
 * declared in the order each one reads the previous. close only sets a flag, which the tests read
 * to check that frames were released.
 */
package app.analysis

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.media.Image
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** A 200x200 frame of one plane, JPEG or Y, showing a QR code of [text] (blank when null). */
class TestFrame(private val format: Int, text: String?, private val stride: Int = 200) : Image() {
    var closed = false
    /**
     * A null text leaves code null, so every pixel is white.
     */
    private val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 200, 200) }
    /**
     * Index i maps to x = i % 200 and y = i / 200, so 201 is x 1, y 1; BitMatrix.get takes x
     * first.
     */
    private val pixels = IntArray(40000) { if (code?.get(it % 200, it / 200) == true) Color.BLACK else Color.WHITE }
    private val data = ByteBuffer.wrap(
        if (format != ImageFormat.JPEG) ByteArray(40000) { pixels[it].toByte() } else ByteArrayOutputStream().also {
            // At quality 100 the buffer holds compressed bytes rather than pixels, and their
            // length depends on the encoder.
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }.toByteArray(),
    )

    /**
     * Each call creates a new wrapper over this same image, with timestamp 0 and rotation 0.
     */
    fun proxy() = ImageProxyWrapper(this, ImageInfoImpl(null, 0, 0, Matrix()))

    override fun getFormat() = format
    override fun getWidth() = 200
    override fun getHeight() = 200
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun close() {
        closed = true
    }
    override fun getPlanes() = arrayOf<Plane>(object : Plane() {
        // Defaults to 200; FrameAnalysisTest passes 10 to make the rows too short for the width.
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        // Returns the same ByteBuffer on every call, so a read that advances its position affects
        // every later read.
        override fun getBuffer() = data
    })
}
