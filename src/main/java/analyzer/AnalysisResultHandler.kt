/*
 * Passes a finished task's exception, if it has one, to the controller's error listener; a
 * successful task is ignored.
 */
package analyzer

import tasks.Task
import tasks.TaskCallback

class AnalysisResultHandler(val controller: AnalyzerController) : TaskCallback {
    override fun onComplete(task: Task) {
        task.exception?.let(controller.errorListener)
    }
}
