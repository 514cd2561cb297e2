/*
 * An outcome that is already settled: a result or an exception. onSuccess and onFailure register a
 * listener only when the outcome matches them, and nothing runs until notifyListeners dispatches
 * each listener through its executor and then clears the list.
 */
package tasks

import java.util.concurrent.Executor

class Task(val result: Any? = null, val exception: Exception? = null) {
    val listeners = mutableListOf<TaskListener>()

    fun onSuccess(executor: Executor, callback: TaskCallback) = apply { if (exception == null) listeners.add(TaskListener(executor, callback)) }

    fun onFailure(executor: Executor, callback: TaskCallback) = apply { if (exception != null) listeners.add(TaskListener(executor, callback)) }

    fun notifyListeners() {
        listeners.forEach { it.dispatch(this) }
        listeners.clear()
    }
}
