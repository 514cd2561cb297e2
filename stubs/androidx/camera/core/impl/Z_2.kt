// Stand-in for a CameraX action holder.
package androidx.camera.core.impl

class Z_2(action: Runnable) : i_2(action)
