/*
 * A session state callback that stores the session once it is configured and relays active and
 * closed events to an outer callback. onClosed does not call that callback itself; it queues a
 * type 24 DispatchRunnable with this object on x1.h_2.a.
 */
package camera2

import android.hardware.camera2.CameraCaptureSession
import app.analysis.DispatchRunnable

class CaptureSession(val callback: CameraCaptureSession.StateCallback) : CameraCaptureSession.StateCallback() {
    var session: CameraCaptureSession? = null

    override fun onConfigured(session: CameraCaptureSession) {
        this.session = session
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {}

    override fun onClosed(session: CameraCaptureSession) = x1.h_2.a.execute(DispatchRunnable(24, this))

    /**
     * session!! throws if onConfigured has not yet run on the given instance; dispatchClosed below
     * does the same.
     */
    fun dispatchActive(session: CaptureSession) = callback.onActive(session.session!!)

    fun dispatchClosed(session: CaptureSession) = callback.onClosed(session.session!!)
}
