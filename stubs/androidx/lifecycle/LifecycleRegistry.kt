// Stand-in for androidx.lifecycle's registry.
package androidx.lifecycle

class LifecycleRegistry {
    val observers = mutableListOf<(Lifecycle.Event) -> Unit>()

    /**
     * Passes every event to each observer; androidx's registry notifies observers only when the
     * state changes.
     */
    fun handleLifecycleEvent(event: Lifecycle.Event) = observers.forEach { it(event) }
}
