/*
 * Throws IllegalStateException unless it is called on the main looper's thread.
 */
package threading

import android.os.Looper

object ThreadChecks {
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in main thread" }
}
