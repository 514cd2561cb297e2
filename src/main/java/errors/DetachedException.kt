/*
 * An Exception subclass with a message; FrameAnalysisTest expects it as the cause when a detached
 * use case is analysed.
 */
package errors

class DetachedException(message: String) : Exception(message)
