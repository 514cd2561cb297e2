/*
 * Pairs a reopen scheduler with a cancelled flag, which is false until it is set.
 */
package camera2

class ReopenTask(val scheduler: ReopenScheduler) {
    var cancelled = false
}
