/*
 * Mutable flags for an analysis use case; it starts attached, with rotation allowed and target
 * rotation 0.
 */
package app.analysis

open class ImageAnalysisUseCase {
    var isAttached = true
    var isRotationDisabled = false
    var targetRotation = 0
}
