/*
 * A single Runnable that carries many small deferred actions, chosen by an integer type code.
 * Callers pass a code and a target object, then hand the runnable to a handler or executor. When
 * it runs, it casts `binding` to the type that code expects and performs one operation on it. If
 * the code and the object's type do not match, `run()` throws ClassCastException. Two secondary
 * constructors fix codes 21 and 19, and any code without its own branch falls through to the
 * CallbackHolder path.
 */
package app.analysis

import analyzer.AnalyzerController
import android.app.Activity
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.DeferredCall
import camera2.CameraOpenState
import camera2.CaptureSession
import camera2.OpenPendingTask
import camera2.ReconfigureTask
import camera2.ReopenTask
import camera2.SessionOpener
import checks.Checks
import compat.CallbackHolder
import compat.CallbackRunner
import components.IdleTarget
import concurrency.DelayedFuture
import concurrency.PairRunnable
import dispatchers.DeferredTask
import dispatchers.PendingRunnableHolder
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import processing.DeferrableOutput
import processing.OutputSurface
import processing.ProcessorNode
import recreation.ActivityRecreation
import recreation.RecreationCallbacks
import strictmode.PolicyViolation
import threading.ThreadChecks

class DispatchRunnable(
    val type: Int,
    val binding: Any?,
) : Runnable {

    /**
     * Fixes the code at 21 and keeps only `target` as the binding; `source` is not stored.
     */
    constructor(target: androidx.camera.core.impl.Z_2, source: androidx.camera.core.impl.b0_2) : this(21, target)

    /**
     * Fixes the code at 19 and stores only the violation, so `run()` throws it on whatever thread
     * executes this runnable; `message` is not kept.
     */
    constructor(message: String, violation: PolicyViolation) : this(19, violation)

    override fun run() {
        when (type) {
            // Code 0 holds the analyzer's lock for the whole step, so `analyze` runs while the
            // lock is held. The cached image is cleared before it is analyzed, so a waiting frame
            // is handed over at most once.
            0 -> {
                val analyzer = binding as NonBlockingAnalyzer
                synchronized(analyzer.lock) {
                    analyzer.postedImage = null
                    val cachedImage = analyzer.cachedImage
                    if (cachedImage != null) {
                        analyzer.cachedImage = null
                        analyzer.analyze(cachedImage)
                    }
                }
            }
            1 -> (binding as ImageAnalysisBinding).notifyReset()
            2 -> (binding as DeferredCall).dispatch()
            3 -> (binding as OutputSurface).close()
            4 -> {
                val output = binding as DeferrableOutput
                // The flag is set before `tryClose`, so the close attempt already sees the pending
                // request.
                output.pendingClose = true
                output.tryClose()
            }
            5 -> (binding as PendingRelease).release()
            6 -> (binding as ProcessorNode).release()
            7 -> {
                val outputs = (binding as ProcessingHolder).outputs
                // A null map does nothing; otherwise every edge passes the main-thread check, is
                // invalidated, and is then marked closed.
                if (outputs != null) {
                    for (edge in outputs.values) {
                        ThreadChecks.checkMainThread()
                        edge.invalidate()
                        edge.closed = true
                    }
                }
            }
            8 -> {
                val activity = binding as Activity
                // A finishing activity is left alone. On API 28 and newer the plain `recreate()`
                // is used.
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // For example, API 26 or 27 gives true and goes through the reflective
                        // relaunch method, while API 25 or lower gives false and calls
                        // `activity.recreate()` inside the tracked block.
                        val needsRelaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
                        val relaunchMethod = ActivityRecreation.relaunchMethod
                        // recreate through the activity thread; fall back to Activity.recreate() when that fails
                        val recreated = run recreation@{
                            // Returning false here means the plain `recreate()` at the end is
                            // used.
                            if ((needsRelaunch && relaunchMethod == null) ||
                                (ActivityRecreation.extendedStopMethod == null && ActivityRecreation.stopMethod == null)
                            ) {
                                return@recreation false
                            }
                            try {
                                // A null token or activity thread also counts as a failure and
                                // leads to the plain `recreate()`.
                                val token = ActivityRecreation.tokenField.get(activity) ?: return@recreation false
                                val activityThread = ActivityRecreation.mainThreadField.get(activity) ?: return@recreation false
                                val application = activity.application
                                val callbacks = RecreationCallbacks(activity)
                                // The callbacks are registered and the PairRunnable with code 4 is
                                // posted before recreation starts. The PairRunnable with code 5 is
                                // posted in the `finally` block, so it is queued even when the
                                // relaunch call throws.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                val mainHandler = ActivityRecreation.mainHandler
                                mainHandler.post(PairRunnable(4, callbacks, token))
                                try {
                                    if (needsRelaunch) {
                                        relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    mainHandler.post(PairRunnable(5, application, callbacks))
                                }
                                true
                            } catch (e: Throwable) {
                                false
                            }
                        }
                        if (!recreated) {
                            activity.recreate()
                        }
                    }
                }
            }
            9 -> binding as IdleTarget
            10 -> {
                val task = binding as OpenPendingTask
                // The camera state can change between posting and running, so it opens only if the
                // camera is still pending.
                if (task.camera.state == CameraOpenState.PENDING_OPEN) {
                    task.camera.tryOpen(false)
                }
            }
            11 -> {
                val task = binding as ReconfigureTask
                // Reconfigures only when the camera is currently open.
                if (task.camera.state == CameraOpenState.OPENED) {
                    task.camera.reconfigure()
                }
            }
            // Passing true lets an already running task be interrupted.
            12 -> (binding as DelayedFuture).cancel(true)
            13 -> {
                val owner = binding as ProcessLifecycleOwner
                // ON_PAUSE is sent only when nothing is resumed. ON_STOP needs nothing started and
                // a pause already sent, so stop never comes before pause. For example, resumed 0
                // and started 0 sends both in order, while resumed 1 sends neither unless a pause
                // was sent earlier.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            14 -> {
                val holder = binding as PendingRunnableHolder
                val pending = holder.pendingRunnable
                if (pending != null) {
                    // The holder is cleared only after the runnable returns, so if it throws, it
                    // stays in place.
                    pending.run()
                    holder.pendingRunnable = null
                }
            }
            15 -> DeferredTask.runPending(binding as DeferredTask)
            16 -> (binding as MethodChannel.Result).notImplemented()
            17 -> PlatformViewsController.b(binding as PlatformViewsController)
            18 -> (binding as AnalyzerController).analyzing = false
            19 -> throw binding as PolicyViolation
            20 -> (binding as androidx.camera.core.impl.i_2).a()
            21 -> (binding as androidx.camera.core.impl.Z_2).a()
            22 -> {
                val task = binding as ReopenTask
                // A cancelled task does nothing. Otherwise the camera must be in REOPENING, and
                // both open paths pass true.
                if (!task.cancelled) {
                    Checks.checkState(null, task.scheduler.camera.state == CameraOpenState.REOPENING)
                    if (task.scheduler.shouldForceOpen()) {
                        task.scheduler.camera.tryForceOpen(true)
                    } else {
                        task.scheduler.camera.tryOpen(true)
                    }
                }
            }
            // Every element of the set must be a CaptureSession, and each one receives itself as
            // the argument.
            23 -> for (item in binding as LinkedHashSet<*>) {
                val session = item as CaptureSession
                session.dispatchActive(session)
            }
            24 -> {
                val session = binding as CaptureSession
                session.dispatchClosed(session)
            }
            25 -> SessionOpener.release(binding as SessionOpener)
            26 -> (binding as DeferredSurface).complete()
            else -> CallbackRunner.runCallback((binding as CallbackHolder).callback)
        }
    }
}
