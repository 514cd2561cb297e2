/*
 * Robolectric tests that feed frames from TestFrame through ImageAnalysisRunnable and
 * NonBlockingAnalyzer with a real AnalyzerImpl, then check what reaches the controller's
 * listeners. The backpressure checks depend on the controller's 100 ms delay and on advancing the
 * main looper's clock.
 */
package app.analysis

import analyzer.*
import android.graphics.ImageFormat.*
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import detection.AnalyzerImpl
import errors.DetachedException
import options.BackpressureMode
import options.BackpressureMode.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FrameAnalysisTest {
    private val results = mutableListOf<Any>()

    /**
     * The result listener records "[texts] WxH" strings, and the error listener records the
     * exception object itself, so both kinds end up in results.
     */
    private fun handler(mode: BackpressureMode) =
        AnalysisResultHandler(AnalyzerController(AnalyzerImpl(), mode, 100, { texts, w, h -> results.add("$texts ${w}x$h") }, { results.add(it) }))

    /**
     * Runs the runnable directly on the test thread with two separate proxies of the same frame,
     * then idles the main looper so that posted listener calls arrive before the caller asserts.
     */
    private fun analyze(handler: AnalysisResultHandler, frame: TestFrame, useCase: ImageAnalysisUseCase = ImageAnalysisUseCase()) =
        CallbackToFutureAdapter.getFuture {
            ImageAnalysisRunnable(useCase, frame.proxy(), Matrix(), frame.proxy(), Rect(), ImageCallbackTask(0, handler), it).run()
        }.also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun cachedJpegFrameReachesTheResultListener() {
        // The executor runs each task inline on the calling thread.
        val analyzer = NonBlockingAnalyzer(handler(NORMAL)) { it.run() }
        val frame = TestFrame(JPEG, "hello")
        // Both slots point at the same proxy.
        analyzer.cachedImage = frame.proxy()
        analyzer.postedImage = analyzer.cachedImage
        // Two type 0 dispatches yield one result, so the second one must find both slots already
        // empty.
        repeat(2) { DispatchRunnable(0, analyzer).run() }
        shadowOf(Looper.getMainLooper()).idle()
        // The JPEG bytes must decode to "hello" and report TestFrame's fixed 200x200 size.
        assertEquals(listOf("[hello] 200x200"), results)
        assertTrue(frame.closed)
        assertNull(analyzer.cachedImage ?: analyzer.postedImage)
    }

    @Test
    fun yuvFramesGiveTextsNoneOrAnErrorAndDetachedUseCaseReadsNone() {
        // With UNRESTRICTED, frames are still analysed even though analyzing is already true.
        val handler = handler(UNRESTRICTED).also { it.controller.analyzing = true }
        // isDone right after the call shows that the future is settled by the synchronous run plus
        // the looper idle.
        assertTrue(analyze(handler, TestFrame(YUV_420_888, "yuv")).isDone)
        // A blank frame decodes to an empty list, giving "[] 200x200".
        analyze(handler, TestFrame(YUV_420_888, null))
        // A stride of 10 is narrower than the 200 width, so the crop is rejected and the error
        // listener receives IllegalArgumentException.
        analyze(handler, TestFrame(YUV_420_888, "short rows", stride = 10))
        val detached = TestFrame(YUV_420_888, "detached")
        val completer = analyze(handler, detached, ImageAnalysisUseCase().apply { isAttached = false })
        // The future fails with DetachedException as its cause, and the frame must stay open.
        assertTrue(runCatching { completer.get() }.exceptionOrNull()?.cause is DetachedException)
        assertFalse(detached.closed)
        // The first two entries are results, and the one entry after them must be the error; the
        // detached frame adds nothing.
        assertEquals(listOf("[yuv] 200x200", "[] 200x200"), results.take(2))
        assertTrue(results.drop(2).single() is IllegalArgumentException)
        val unanalyzed = TestFrame(YUV_420_888, null)
        // A controller without an analyzer must still close the frame.
        analyze(AnalysisResultHandler(AnalyzerController(null, NORMAL, 0, { _, _, _ -> }, {})), unanalyzed)
        assertTrue(unanalyzed.closed)
    }

    @Test
    fun normalModeDropsFramesUntilTheDelayHasPassed() {
        val handler = handler(NORMAL)
        val dropped = TestFrame(YUV_420_888, "dropped")
        // "first" is analysed, and "dropped" arrives inside the 100 ms window, so it gives no
        // result but must be closed.
        analyze(handler, TestFrame(YUV_420_888, "first"))
        analyze(handler, dropped)
        // Advances the main looper's clock by exactly the controller's delay, after which "third"
        // is analysed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        analyze(handler, TestFrame(YUV_420_888, "third"))
        assertEquals(listOf("[first] 200x200", "[third] 200x200"), results)
        assertTrue(dropped.closed)
    }
}
