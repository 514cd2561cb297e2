// Stand-in for CameraX's future completer.
package P

import java.util.concurrent.CompletableFuture

class i_2 : CompletableFuture<Any?>() {
    fun a(value: Any?) = complete(value)

    fun b(throwable: Throwable) = completeExceptionally(throwable)
}
