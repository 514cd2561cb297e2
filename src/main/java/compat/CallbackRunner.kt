/*
 * Runs the given callback at once on the calling thread.
 */
package compat

object CallbackRunner {
    fun runCallback(callback: Runnable) = callback.run()
}
