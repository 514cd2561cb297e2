/*
 * Holds a surface and a future; complete() fulfils that future with the same surface.
 */
package app.analysis

import android.view.Surface
import java.util.concurrent.CompletableFuture

class DeferredSurface(val surface: Surface) {
    val future = CompletableFuture<Surface>()

    fun complete() = future.complete(surface)
}
