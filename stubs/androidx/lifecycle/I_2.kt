// Stand-in for androidx.lifecycle's process lifecycle owner.
package androidx.lifecycle

class I_2 {
    var e = 0
    var c = 0
    var v = false
    var w = false
    val y = LifecycleRegistry()
}
