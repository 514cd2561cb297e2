// Stand-in for androidx.lifecycle's process lifecycle owner.
package androidx.lifecycle

class ProcessLifecycleOwner {
    var resumedCounter = 0
    var startedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry()
}
