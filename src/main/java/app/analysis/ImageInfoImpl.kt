/*
 * Immutable per-frame metadata: a tag, a timestamp, the rotation in degrees and a transform
 * matrix.
 */
package app.analysis

import android.graphics.Matrix

class ImageInfoImpl(val tagBundle: Any?, val timestamp: Long, val rotationDegrees: Int, val transform: Matrix)
