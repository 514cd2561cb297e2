/*
 * Records the camera's last error and posts a type 22 DispatchRunnable with a new ReopenTask to
 * the main looper after 500 ms. shouldForceOpen is true only when that recorded error was
 * ERROR_CAMERA_IN_USE.
 */
package camera2

import android.hardware.camera2.CameraDevice
import android.os.Handler
import android.os.Looper
import app.analysis.DispatchRunnable

class ReopenScheduler(val camera: Camera) {
    private var lastError = 0

    fun schedule(error: Int) {
        lastError = error
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(22, ReopenTask(this)), 500)
    }

    fun shouldForceOpen() = lastError == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE
}
