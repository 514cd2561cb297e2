/*
 * notifyReset queues a type 11 DispatchRunnable, holding a ReconfigureTask for the camera, on
 * x1.h_2.a.
 */
package app.analysis

import camera2.Camera
import camera2.ReconfigureTask

class ImageAnalysisBinding(val camera: Camera) {
    fun notifyReset() = x1.h_2.a.execute(DispatchRunnable(11, ReconfigureTask(camera)))
}
