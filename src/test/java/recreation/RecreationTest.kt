/*
 * Robolectric tests of DispatchRunnable type 8 on an activity. A running activity must be replaced
 * by a new instance and destroyed, while a finishing one is left alone. Below API 28, a
 * RecreationCallbacks is registered with a token while the recreation is pending and is
 * unregistered after it.
 */
package recreation

import android.app.Activity
import android.os.Build
import android.os.Looper
import app.analysis.DispatchRunnable
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RecreationTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()

    /** Runs DispatchRunnable 8, and [check] before the main looper runs what it posted. */
    private fun recreated(check: () -> Unit = {}): Boolean {
        val old = controller.get()
        DispatchRunnable(8, old).run()
        check()
        shadowOf(Looper.getMainLooper()).idle()
        // controller.get() must now return a new instance, and the old one must be destroyed.
        return controller.get() !== old && old.isDestroyed
    }

    /**
     * Overwrites Build.VERSION.SDK_INT for code that branches on it; the finally block restores
     * 35.
     */
    private fun sdk(level: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)

    @Test
    fun runningActivityIsRecreatedAndFinishingOneLeftAlone() {
        assertTrue(recreated())
        controller.get().finish()
        // Once the activity is finishing, the same dispatch must not recreate it.
        assertFalse(recreated())
    }

    @Test
    fun belowApi28RecreationGoesThroughTheActivityThread() {
        // The application's own list of lifecycle callbacks, read reflectively so that
        // registration can be watched.
        val callbacks = ReflectionHelpers.getField<List<*>>(controller.get().application, "mActivityLifecycleCallbacks")
        val registered = callbacks.size
        var recreation: RecreationCallbacks? = null
        try {
            sdk(25)
            // Before the looper runs, the newest registered callback must be a
            // RecreationCallbacks.
            assertTrue(recreated { recreation = callbacks.last() as RecreationCallbacks })
        } finally {
            sdk(35)
        }
        // Its token must be set by the time the check ran.
        assertNotNull(recreation!!.token)
        // The count returns to where it started, so the callbacks were unregistered once
        // recreation ended.
        assertEquals(registered, callbacks.size)
    }
}
