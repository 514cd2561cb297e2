/*
 * Forwards decoded texts to the controller's result listener, along with the output frame's width
 * and height.
 */
package analyzer

import android.media.Image
import app.analysis.ImageProxyWithInfo

class AnalysisCallback(val delegate: AnalyzerController, val output: ImageProxyWithInfo, val image: Image) {
    fun onResult(texts: List<*>) = delegate.resultListener(texts, output.width, output.height)
}
