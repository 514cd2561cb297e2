/*
 * runPending runs the queued Runnables in order and then clears them; if one throws, the clear is
 * skipped.
 */
package dispatchers

class DeferredTask {
    val pending = mutableListOf<Runnable>()

    companion object {
        fun runPending(task: DeferredTask) {
            task.pending.forEach { it.run() }
            task.pending.clear()
        }
    }
}
