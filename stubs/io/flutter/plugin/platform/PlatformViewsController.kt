// Stand-in for Flutter's engine's PlatformViewsController.
package io.flutter.plugin.platform

import dispatchers.DeferredTask

class PlatformViewsController {
    val queued = DeferredTask()

    companion object {
        fun b(controller: PlatformViewsController) = DeferredTask.runPending(controller.queued)
    }
}
