/*
 * Listens to every activity's lifecycle, but acts only on the pause of its own activity, and only
 * after the token has been set. On that pause, it calls ActivityRecreation's stop method
 * reflectively on the activity's main-thread object. All the other callbacks are empty.
 */
package recreation

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Once given the token, stops [activity] when it pauses, so onStop runs before it is destroyed. */
class RecreationCallbacks(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    var token: Any? = null

    override fun onActivityPaused(activity: Activity) {
        // This compares identity, so a different instance of the same activity class is ignored,
        // and so is any pause that comes before the token is set.
        if (activity !== this.activity || token == null) return
        // runCatching swallows every failure, such as a missing field thrown by the lazy handles
        // or an error raised inside the invoked method, so the pause itself still completes.
        runCatching {
            val thread = ActivityRecreation.mainThreadField.get(activity)
            val extended = ActivityRecreation.extendedStopMethod
            // Prefers the four-argument variant with the reason "recreate"; when both handles are
            // null, nothing is called.
            if (extended != null) extended.invoke(thread, token, false, "recreate") else ActivityRecreation.stopMethod?.invoke(thread, token, false)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
