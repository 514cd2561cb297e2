/*
 * Decodes every barcode in one frame with ZXing and wraps the outcome in a Task that is already
 * finished. A bitmap frame is read as ARGB pixels. Otherwise only the first plane of the Image is
 * read, as luminance.
 */
package detection

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import tasks.Task
import vision.AnalysisImage

class AnalyzerImpl {
    /** The task's result is the decoded texts, empty when there is no barcode. */
    fun analyze(image: AnalysisImage): Task = try {
        val width = image.width
        val height = image.height
        val source = image.bitmap?.let {
            // getPixels fills width*height ints row by row with a stride of width, for example
            // 40000 ints for a 200x200 bitmap.
            val pixels = IntArray(width * height).also { pixels -> it.getPixels(pixels, 0, width, 0, 0, width, height) }
            RGBLuminanceSource(width, height, pixels)
        } ?: image.image!!.planes[0].let {
            // Copies the bytes from the buffer's position up to its limit and moves the position
            // to the limit, so a later read of the same buffer finds nothing.
            val y = ByteArray(it.buffer.remaining()).also { bytes -> it.buffer.get(bytes) }
            // The data is treated as rowStride wide and height tall and cropped to width by height
            // at the origin. A rowStride below width, such as 10 against 200, fails ZXing's crop
            // check with IllegalArgumentException.
            PlanarYUVLuminanceSource(y, it.rowStride, height, 0, 0, width, height, false)
        }
        val results = GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)))
        Task(results.map { it.text })
    } catch (e: NotFoundException) {
        Task(emptyList<String>())
    } catch (e: Exception) {
        Task(exception = e)
    }
}
