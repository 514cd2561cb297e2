/*
 * Wraps a Surface; close releases it, after which Surface.isValid reports false.
 */
package processing

import android.view.Surface

class OutputSurface(val surface: Surface) {
    fun close() = surface.release()
}
