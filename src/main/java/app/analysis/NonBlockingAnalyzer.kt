/*
 * Queues each image on the executor as an ImageAnalysisRunnable and returns a future whose
 * completer is handed to that runnable. The same wrapper is passed as both input and output, with
 * a new identity Matrix, an empty Rect and a type 0 ImageCallbackTask holding the result handler.
 * postedImage and cachedImage are image slots that sit beside lock.
 */
package app.analysis

import analyzer.AnalysisResultHandler
import android.graphics.Matrix
import android.graphics.Rect
import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.Executor

class NonBlockingAnalyzer(handler: AnalysisResultHandler, private val executor: Executor) : ImageAnalysisUseCase() {
    val lock = Any()
    var postedImage: ImageProxyWrapper? = null
    var cachedImage: ImageProxyWrapper? = null
    private val callback = ImageCallbackTask(0, handler)

    fun analyze(image: ImageProxyWrapper) = CallbackToFutureAdapter.getFuture {
        executor.execute(ImageAnalysisRunnable(this, image, Matrix(), image, Rect(), callback, it))
    }
}
