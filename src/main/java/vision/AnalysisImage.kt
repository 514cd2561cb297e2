/*
 * A frame handed to AnalyzerImpl, holding either a camera Image or a Bitmap, together with its
 * size and rotation. The Bitmap constructor takes the size from the bitmap and uses rotation 0.
 * validateRotation accepts only 0, 90, 180 and 270; for example, 450 is a multiple of 90 but fails
 * the range check.
 */
package vision

import android.graphics.Bitmap
import android.media.Image
import android.os.SystemClock
import android.util.Log

class AnalysisImage(val image: Image?, val width: Int, val height: Int, val rotationDegrees: Int, val bitmap: Bitmap? = null) {
    constructor(bitmap: Bitmap) : this(null, bitmap.width, bitmap.height, 0, bitmap)

    companion object {
        fun validateRotation(degrees: Int) = require(degrees % 90 == 0 && degrees in 0..270) { "Invalid rotation: $degrees" }

        fun logFrame(format: Int, source: Int, startMs: Long, height: Int, width: Int, capacity: Int, rotation: Int) = Log.d(
            "AnalysisImage",
            "format $format source $source ${width}x$height capacity $capacity rotation $rotation ${SystemClock.elapsedRealtime() - startMs}ms",
        )
    }
}
