// Stand-in for androidx.lifecycle's registry.
package androidx.lifecycle

class LifecycleRegistry {
    val observers = mutableListOf<(n_2) -> Unit>()

    fun e(event: n_2) = observers.forEach { it(event) }
}
