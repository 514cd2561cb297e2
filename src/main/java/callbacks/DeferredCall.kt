/*
 * Wraps a Runnable so that dispatch() runs it at once on the calling thread.
 */
package callbacks

class DeferredCall(val call: Runnable) {
    fun dispatch() = call.run()
}
