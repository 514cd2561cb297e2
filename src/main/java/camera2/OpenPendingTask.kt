/*
 * Holds only a Camera; CameraTest passes it as the payload of a type 10 DispatchRunnable.
 */
package camera2

class OpenPendingTask(val camera: Camera)
