// Stand-in for an outside main-thread Executor.
package x1

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object h_2 {
    val a = Executor { Handler(Looper.getMainLooper()).post(it) }
}
