/*
 * The states Camera moves through: REOPENING follows an error, and PENDING_OPEN follows a refused
 * open.
 */
package camera2

enum class CameraOpenState { CLOSED, OPENING, OPENED, PENDING_OPEN, REOPENING }
