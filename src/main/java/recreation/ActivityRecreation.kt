/*
 * Looks up hidden ActivityThread and Activity members by reflection. Class and method handles are
 * resolved when the object initialises, and field handles on first use. Every class and method
 * lookup goes through find, so callers must test each of those handles for null before they use
 * it.
 */
package recreation

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field

/** Reflective handles to recreate an activity, null where the platform lacks them. */
object ActivityRecreation {
    /**
     * This must stay above the method handles, because property initialisers run in order; moved
     * below them, it would still be null there, and every method handle would come out null.
     */
    val activityThreadClass = find { Class.forName("android.app.ActivityThread") }

    /** These throw instead; DispatchRunnable 8 then falls back to recreate(). */
    val tokenField: Field by lazy { field("mToken") }
    val mainThreadField: Field by lazy { field("mMainThread") }
    val stopMethod = method("performStopActivity", IBinder::class.java, Boolean::class.java)
    val extendedStopMethod = method("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java)
    /**
     * The nine parameter types must match the declaration exactly; Int::class.java and
     * Boolean::class.java stand for the primitive int and boolean types, not the boxed ones.
     */
    val relaunchMethod = method(
        "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java, Int::class.java, Boolean::class.java,
        Configuration::class.java, Configuration::class.java, Boolean::class.java, Boolean::class.java,
    )
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * getDeclaredField finds only fields declared on Activity itself, not inherited ones, and
     * throws NoSuchFieldException when the field is absent.
     */
    private fun field(name: String) = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * If the class lookup failed, activityThreadClass!! throws inside find, so this handle becomes
     * null as well.
     */
    private fun method(name: String, vararg types: Class<*>) =
        find { activityThreadClass!!.getDeclaredMethod(name, *types).apply { isAccessible = true } }

    /**
     * Catching Throwable rather than Exception also turns linkage errors from class loading into
     * null.
     */
    private fun <T> find(lookup: () -> T) = try {
        lookup()
    } catch (e: Throwable) {
        null
    }
}
