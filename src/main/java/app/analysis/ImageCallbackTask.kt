/*
 * A completion callback whose behaviour depends on type. Type 10 hands a successful task's result
 * list to the AnalysisCallback payload and skips failed tasks. Type 11 closes the
 * ImageProxyWithInfo payload. Any other type does nothing here. A payload of the wrong class
 * throws ClassCastException.
 */
package app.analysis

import analyzer.AnalysisCallback
import tasks.Task
import tasks.TaskCallback

class ImageCallbackTask(val type: Int, val payload: Any?) : TaskCallback {
    override fun onComplete(task: Task) {
        when (type) {
            10 -> if (task.exception == null) (payload as AnalysisCallback).onResult(task.result as List<*>)
            11 -> (payload as ImageProxyWithInfo).close()
        }
    }
}
