/*
 * dispatch runs the callback through the executor, which decides the thread and the timing.
 */
package tasks

import java.util.concurrent.Executor

class TaskListener(val executor: Executor, val callback: TaskCallback) {
    fun dispatch(task: Task) = executor.execute { callback.onComplete(task) }
}
