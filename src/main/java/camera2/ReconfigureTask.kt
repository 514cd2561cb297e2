/*
 * Holds only a Camera; ImageAnalysisBinding.notifyReset queues it as dispatch type 11.
 */
package camera2

class ReconfigureTask(val camera: Camera)
