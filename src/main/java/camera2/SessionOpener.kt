/*
 * Creates capture sessions with no output surfaces on the main looper and keeps every
 * CaptureSession callback it creates in sessions. Nothing in this class removes entries, so
 * repeated opens add up. release closes each session that has been configured and skips callbacks
 * that have no session yet.
 */
package camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Handler
import android.os.Looper

class SessionOpener {
    val sessions = mutableListOf<CaptureSession>()

    fun open(device: CameraDevice, callback: CameraCaptureSession.StateCallback) =
        device.createCaptureSession(listOf(), CaptureSession(callback).also { sessions.add(it) }, Handler(Looper.getMainLooper()))

    companion object {
        fun release(opener: SessionOpener) = opener.sessions.forEach { it.session?.close() }
    }
}
