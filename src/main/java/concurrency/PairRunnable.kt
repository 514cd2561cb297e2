/*
 * Acts on a pair according to type. Type 4 stores second as the RecreationCallbacks token. Type 5
 * unregisters second from the Application. Any other type does nothing.
 */
package concurrency

import android.app.Application
import recreation.RecreationCallbacks

class PairRunnable(val type: Int, val first: Any, val second: Any) : Runnable {
    override fun run() {
        when (type) {
            4 -> (first as RecreationCallbacks).token = second
            5 -> (first as Application).unregisterActivityLifecycleCallbacks(second as Application.ActivityLifecycleCallbacks)
        }
    }
}
