/*
 * release queues a type 7 DispatchRunnable for this node on x1.h_2.a instead of releasing it
 * inline.
 */
package processing

import app.analysis.DispatchRunnable
import app.analysis.ProcessingHolder

class ProcessorNode : ProcessingHolder() {
    fun release() = x1.h_2.a.execute(DispatchRunnable(7, this))
}
