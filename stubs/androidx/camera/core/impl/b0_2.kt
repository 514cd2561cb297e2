// Stand-in for a CameraX type.
package androidx.camera.core.impl

class b0_2
