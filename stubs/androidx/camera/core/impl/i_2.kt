// Stand-in for a CameraX action holder.
package androidx.camera.core.impl

open class i_2(val action: Runnable) {
    fun a() = action.run()
}
