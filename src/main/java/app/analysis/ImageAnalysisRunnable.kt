/*
 * Processes one analysis frame. It fails the completer if the use case is detached. Otherwise it
 * builds image info with the chosen rotation and transform, wraps the output proxy, and applies
 * the crop clipped to the output's bounds. It then converts the media image into an AnalysisImage,
 * decoding and rotating JPEG or wrapping YUV planes, logs the frame, and hands it to the analyzer
 * under the controller's backpressure mode. In NORMAL mode the controller's `analyzing` flag marks
 * it busy, and a DispatchRunnable with code 18 posted after `delayMillis` clears it.
 */
package app.analysis

import analyzer.AnalysisCallback
import analyzer.AnalysisResultHandler
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import errors.DetachedException
import options.BackpressureMode
import tasks.TaskListener
import vision.AnalysisImage

class ImageAnalysisRunnable(
    val analysis: ImageAnalysisUseCase,
    val imageProxy: ImageProxyWrapper,
    val transform: Matrix,
    val outputProxy: ImageProxyWrapper,
    val cropRect: Rect,
    val callback: ImageCallbackTask,
    val completer: Completer<Void>,
) : Runnable {

    override fun run() {
        // A detached use case ends with an exception on the completer, and nothing further is done
        // in this call.
        if (!analysis.isAttached) {
            completer.setException(DetachedException("ImageAnalysis is detached"))
            return
        }

        // Rotation is reported as 0 whenever rotation is disabled.
        val rotation = if (analysis.isRotationDisabled) 0 else analysis.targetRotation
        val imageInfo = ImageInfoImpl(
            imageProxy.info.tagBundle,
            imageProxy.info.timestamp,
            rotation,
            transform,
        )

        val output = ImageProxyWithInfo(outputProxy, null, imageInfo)
        // An empty crop leaves the output uncropped. As an example, the crop (-10,0,50,50) on a
        // 40x30 output becomes (0,0,40,30), and a crop with no overlap becomes an empty rect.
        if (!cropRect.isEmpty) {
            val rect = Rect(cropRect)
            if (!rect.intersect(0, 0, output.width, output.height)) {
                rect.setEmpty()
            }
            synchronized(output.lock) { output.cropRect = rect }
        }
        // The payload must be an AnalysisResultHandler, or a ClassCastException is thrown.
        val handler = callback.payload as AnalysisResultHandler
        val image = output.wrapped.image
        // With no underlying image, the code skips straight to completing the completer.
        if (image != null) {
            val rotationDegrees = output.info.rotationDegrees
            val startMs = SystemClock.elapsedRealtime()
            AnalysisImage.validateRotation(rotationDegrees)
            f1.r_2.a(
                "Only JPEG and YUV_420_888 are supported now",
                image.format == ImageFormat.JPEG || image.format == ImageFormat.YUV_420_888,
            )
            val capacity: Int
            val aImage: AnalysisImage
            if (image.format == ImageFormat.JPEG) {
                // For JPEG, the reported size is the limit of the single compressed plane.
                capacity = image.planes[0].buffer.limit()
                f1.r_2.a(
                    "Only JPEG is supported now",
                    image.format == ImageFormat.JPEG,
                )
                val planes = image.planes
                if (planes == null || planes.size != 1) throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                val pixelBuffer = planes[0].buffer
                // Rewinding makes the copy start at byte 0 and take every remaining byte.
                pixelBuffer.rewind()
                val array = ByteArray(pixelBuffer.remaining())
                pixelBuffer.get(array)
                var bitmap = BitmapFactory.decodeByteArray(array, 0, array.size)
                val width = bitmap.width
                val height = bitmap.height
                // A rotation of 0 copies the bitmap without a matrix. Any other value rotates it
                // with filtering.
                if (rotationDegrees == 0) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                } else {
                    val matrix = Matrix()
                    matrix.postRotate(rotationDegrees.toFloat())
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                }
                aImage = AnalysisImage(bitmap)
            } else {
                // Any format other than JPEG takes this path. Each non-null plane is rewound, so
                // the AnalysisImage reads from its start.
                for (plane in image.planes) {
                    if (plane.buffer != null) {
                        plane.buffer.rewind()
                    }
                }
                val width = image.width
                val height = image.height
                aImage = AnalysisImage(image, width, height, rotationDegrees)
                // The size is estimated as 4:2:0 data: a first-plane limit of 307200 bytes gives
                // 460800.
                capacity = image.planes[0].buffer.limit() * 3 / 2
            }
            AnalysisImage.logFrame(
                image.format,
                5,
                startMs,
                image.height,
                image.width,
                capacity,
                rotationDegrees,
            )
            val delegate = handler.controller
            val mode = delegate.outputMode
            // In NORMAL mode a frame that arrives while analysis is busy is dropped by closing its
            // output. Other modes never drop frames here.
            if (mode == BackpressureMode.NORMAL && delegate.analyzing) {
                output.close()
            } else {
                if (mode == BackpressureMode.NORMAL) {
                    delegate.analyzing = true
                }
                val analyzer = delegate.analyzer
                if (analyzer != null) {
                    // On the executor held in `x1.h_2.a`, the task gets three handlers: a success
                    // callback built from the controller, output and image, a failure handler, and
                    // a listener with code 11 that receives the output.
                    val task = analyzer.analyze(aImage)
                    val callback = AnalysisCallback(delegate, output, image)
                    val followCallback = ImageCallbackTask(10, callback)
                    val mainExecutor = x1.h_2.a
                    task.onSuccess(mainExecutor, followCallback)
                    val failureHandler = AnalysisResultHandler(delegate)
                    task.onFailure(mainExecutor, failureHandler)
                    val closeCallback = ImageCallbackTask(11, output)
                    task.listeners.add(TaskListener(mainExecutor, closeCallback))
                    task.notifyListeners()
                } else output.close()
                // The busy flag is cleared after `delayMillis` by this timer, whether or not the
                // task has finished. With 100 ms, NORMAL-mode frames arriving within that window
                // are closed.
                if (delegate.outputMode == BackpressureMode.NORMAL) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        DispatchRunnable(18, delegate),
                        delegate.delayMillis.toLong(),
                    )
                }
            }
        }
        // Every path except the detached one completes with null, including dropped frames and a
        // missing image.
        completer.set(null)
    }
}
