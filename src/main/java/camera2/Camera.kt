/*
 * Opens one camera by id, acting as its own device callback on the main looper and tracking
 * progress in state. A CameraAccessException from openCamera leaves the state PENDING_OPEN, and
 * onOpened stores the device and sets OPENED. An error closes the device, sets REOPENING and hands
 * the error code to reopenScheduler.
 */
package camera2

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper

class Camera(
    val manager: CameraManager,
    val id: String,
    val sessionCallback: CameraCaptureSession.StateCallback,
) : CameraDevice.StateCallback() {
    var state = CameraOpenState.CLOSED
    var device: CameraDevice? = null
    val reopenScheduler = ReopenScheduler(this)
    val sessionOpener = SessionOpener()

    fun tryOpen(fromReopen: Boolean) {
        state = CameraOpenState.OPENING
        try {
            manager.openCamera(id, this, Handler(Looper.getMainLooper()))
        } catch (e: CameraAccessException) {
            state = CameraOpenState.PENDING_OPEN
        }
    }

    fun tryForceOpen(fromReopen: Boolean) {
        device?.close()
        device = null
        tryOpen(fromReopen)
    }

    /**
     * Throws NullPointerException while no device is held, for example before onOpened or after
     * onError.
     */
    fun reconfigure() = sessionOpener.open(device!!, sessionCallback)

    override fun onOpened(camera: CameraDevice) {
        device = camera
        state = CameraOpenState.OPENED
    }

    /**
     * A disconnect takes the error path with code 0, so it also schedules a reopen; 0 is not
     * ERROR_CAMERA_IN_USE, so shouldForceOpen then returns false.
     */
    override fun onDisconnected(camera: CameraDevice) = onError(camera, 0)

    override fun onError(camera: CameraDevice, error: Int) {
        camera.close()
        device = null
        state = CameraOpenState.REOPENING
        reopenScheduler.schedule(error)
    }
}
