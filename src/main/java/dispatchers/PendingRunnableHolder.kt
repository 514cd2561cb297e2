/*
 * Holds at most one pending Runnable; it is null when nothing is pending.
 */
package dispatchers

class PendingRunnableHolder {
    var pendingRunnable: Runnable? = null
}
