/*
 * A single-method interface, so a Kotlin lambda converts to it.
 */
package tasks

fun interface TaskCallback {
    fun onComplete(task: Task)
}
