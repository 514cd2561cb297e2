package analyzer

import detection.AnalyzerImpl
import options.BackpressureMode

/** resultListener gets the decoded texts with the frame's width and height. */
class AnalyzerController(
    val analyzer: AnalyzerImpl?,
    val outputMode: BackpressureMode,
    val delayMillis: Int,
    val resultListener: (List<*>, Int, Int) -> Unit,
    val errorListener: (Exception) -> Unit,
) {
    var analyzing = false
}
