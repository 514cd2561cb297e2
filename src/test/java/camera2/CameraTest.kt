/*
 * Robolectric tests of Camera's open and reopen states and of session reconfiguration, driven
 * through DispatchRunnable types and Robolectric's camera manager. events collects each session
 * reported active and a "closed" marker for each session that closes.
 */
package camera2

import android.hardware.camera2.*
import android.os.Looper
import app.analysis.*
import camera2.CameraOpenState.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Robolectric's CameraManager; camera "0" exists only after open() adds it.
     */
    private val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
    private val events = mutableListOf<Any>()
    private val camera = Camera(manager, "0", object : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {}
        override fun onConfigureFailed(session: CameraCaptureSession) {}
        override fun onActive(session: CameraCaptureSession) { events.add(session) }
        override fun onClosed(session: CameraCaptureSession) { events.add("closed") }
    })

    /**
     * Runs main-looper tasks that fall due within millis of looper time; with 0, it runs only
     * those already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Registers camera "0", marks it PENDING_OPEN and dispatches type 10; idling then lets the
     * manager's callbacks run on the main looper.
     */
    private fun open() {
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        camera.state = PENDING_OPEN
        DispatchRunnable(10, OpenPendingTask(camera)).run()
        idle()
    }

    @Test
    fun pendingCameraOpensAndReopensAfterAnError() {
        open()
        // The disconnect reaches onDisconnected, which takes the error path, sets REOPENING and
        // posts a reopen 500 ms later.
        shadowOf(manager).triggerDisconnect()
        idle()
        assertEquals(REOPENING, camera.state)
        // Moves past the 500 ms delay so that the posted reopen runs.
        idle(500)
        DispatchRunnable(10, OpenPendingTask(camera)).run()
        assertEquals(OPENED, camera.state)
        // A cancelled ReopenTask must do nothing.
        DispatchRunnable(22, ReopenTask(camera.reopenScheduler).apply { cancelled = true }).run()
        // An uncancelled ReopenTask on an opened camera must throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(22, ReopenTask(camera.reopenScheduler)).run() }
    }

    @Test
    fun resetReconfiguresAnOpenedCameraWhoseSessionsReportAndClose() {
        // Type 11 on a camera that is still CLOSED must not throw, even though reconfigure would
        // throw with no device.
        DispatchRunnable(11, ReconfigureTask(camera)).run()
        open()
        // Two type 1 dispatches queue two reconfigures, so two capture sessions are created.
        repeat(2) { DispatchRunnable(1, ImageAnalysisBinding(camera)).run() }
        idle()
        val sessions = camera.sessionOpener.sessions
        // The sessions go in reversed, and events must list them in that same order, so type 23
        // reports each one in the set's order.
        DispatchRunnable(23, LinkedHashSet(sessions.reversed())).run()
        assertEquals(sessions.reversed().map { it.session }, events)
        // Type 25 with the opener, followed by idling, must deliver onClosed for both sessions.
        DispatchRunnable(25, camera.sessionOpener).run()
        idle()
        // drop(2) skips the two sessions reported active.
        assertEquals(listOf("closed", "closed"), events.drop(2))
    }
}
