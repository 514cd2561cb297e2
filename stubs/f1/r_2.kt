// Stand-in for an outside argument check.
package f1

object r_2 {
    fun a(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }
}
