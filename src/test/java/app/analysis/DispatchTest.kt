/*
 * Robolectric tests of DispatchRunnable, whose type code chooses what it does with its payload.
 * Each test hands one type a payload and asserts the effect: runnables run once, surfaces and
 * images are released, lifecycle events are sent and a held runnable is kept or cleared. ran
 * records side effects in the order they happen, so equality checks on it also prove call order.
 * Most checks come right after run(), without idling the looper, so they also require the dispatch
 * to act synchronously.
 */
package app.analysis

import android.graphics.ImageFormat.YUV_420_888
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import androidx.camera.core.impl.*
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.DeferredCall
import compat.CallbackHolder
import components.IdleTarget
import dispatchers.*
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import processing.*
import strictmode.PolicyViolation
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val ran = mutableListOf<Any>()
    /**
     * Each Runnable records its step number, so ran shows which steps ran and in what order.
     */
    private fun call(step: Int) = Runnable { ran.add(step) }

    @Test
    fun dispatchesRunWhatTheyAreHanded() {
        DispatchRunnable(2, DeferredCall(call(1))).run()
        // Type 9 with an IdleTarget must add nothing, or the step list checked below would no
        // longer match.
        DispatchRunnable(9, IdleTarget()).run()
        val task = DeferredTask().apply { pending.addAll(listOf(call(2), call(3))) }
        // Runs twice, yet steps 2 and 3 must appear only once, so the second run has to find the
        // queue already emptied.
        repeat(2) { DispatchRunnable(15, task).run() }
        // Only notImplemented records a step, so type 16 has to call that method on the result.
        DispatchRunnable(16, object : MethodChannel.Result {
            override fun notImplemented() = call(4).run()
        }).run()
        DispatchRunnable(17, PlatformViewsController().apply { queued.pending.add(call(5)) }).run()
        DispatchRunnable(20, i_2(call(6))).run()
        // This overload takes a Z_2 holding step 7 in place of a type code, together with a b0_2.
        DispatchRunnable(Z_2(call(7)), b0_2()).run()
        DispatchRunnable(99, CallbackHolder(call(8))).run()
        // Exact equality checks that each step from 1 to 8 ran exactly once, in call order, before
        // this line.
        assertEquals((1..8).toList(), ran)
        val violation = PolicyViolation("read")
        // assertSame requires the very violation that was passed in, not a new exception built
        // from the string.
        assertSame(violation, assertThrows(PolicyViolation::class.java) { DispatchRunnable("read", violation).run() })
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        // Type 12 must cancel the scheduled future; the one-hour delay keeps it from running
        // first, and shutdown then stops the executor thread.
        assertTrue(scheduler.schedule(call(9), 1, TimeUnit.HOURS).also { DispatchRunnable(12, it).run() }.isCancelled)
        scheduler.shutdown()
    }

    @Test
    fun surfacesAndImagesAreReleased() {
        // Four surfaces on throwaway textures; every one of them must be invalid by the check
        // below, so each dispatch has to release its own surface.
        val surfaces = List(4) { OutputSurface(Surface(SurfaceTexture(0))) }
        DispatchRunnable(3, surfaces[0]).run()
        // A new DeferrableOutput has pendingClose false, so tryClose alone would leave this
        // surface valid, and the check below would fail.
        DispatchRunnable(4, DeferrableOutput(surfaces[1])).run()
        val edges = listOf(OutputEdge(surfaces[2]), OutputEdge(surfaces[3]))
        val node = ProcessorNode().apply { outputs = mapOf(1 to edges[0], 2 to edges[1]) }
        // Type 6 must mark both edges closed and release both of their surfaces, whatever the
        // map's keys are.
        DispatchRunnable(6, node).run()
        // Runs anything the dispatches posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(edges.all { it.closed } && surfaces.none { it.surface.isValid })
        // ran is empty in this test, so the Result from the worker thread lands at index 0, and
        // join makes it visible here.
        Thread { ran.add(runCatching { DispatchRunnable(7, node).run() }) }.apply { start() }.join()
        // Off the main thread, type 7 must fail with IllegalStateException.
        assertTrue((ran[0] as Result<*>).exceptionOrNull() is IllegalStateException)
        // A blank YUV frame wrapped in PendingRelease; type 5 must close it.
        val frame = TestFrame(YUV_420_888, null).also { DispatchRunnable(5, PendingRelease(it.proxy())).run() }
        assertTrue(frame.closed)
        val deferred = DeferredSurface(Surface(SurfaceTexture(0))).also { DispatchRunnable(26, it).run() }
        // getNow(null) returns null until the future completes, so this proves that type 26
        // completed it synchronously, with the held surface.
        assertSame(deferred.surface, deferred.future.getNow(null))
    }

    @Test
    fun processLifecyclePausesThenStops() {
        // Starts with one resumed and one started activity; the registry observer records every
        // event it receives.
        val owner = ProcessLifecycleOwner().apply { resumedCounter = 1; startedCounter = 1; registry.observers.add { ran.add(it) } }
        DispatchRunnable(13, owner).run()
        owner.resumedCounter = 0
        DispatchRunnable(13, owner).run()
        owner.startedCounter = 0
        DispatchRunnable(13, owner).run()
        // Across the three dispatches, as the resumed count drops to 0 and then the started count
        // does too, exactly two pauses and then one stop must be sent.
        assertEquals(listOf(ON_PAUSE, ON_PAUSE, ON_STOP), ran)
        // Only stopSent is checked; pauseSent is not asserted.
        assertTrue(owner.stopSent)
    }

    @Test
    fun pendingRunnableStaysWhenItThrows() {
        // error() raises IllegalStateException, so the first dispatch fails inside the held
        // runnable.
        val holder = PendingRunnableHolder().apply { pendingRunnable = Runnable { error("fails") } }
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(14, holder).run() }
        // A runnable that throws must stay pending rather than be cleared.
        assertNotNull(holder.pendingRunnable)
        holder.pendingRunnable = call(1)
        // Two dispatches record step 1 only once, so a runnable that succeeds is cleared and the
        // second dispatch finds nothing pending.
        repeat(2) { DispatchRunnable(14, holder).run() }
        assertEquals(listOf(1), ran)
    }
}
