/*
 * tryClose closes the output only once pendingClose has been set; otherwise it does nothing.
 */
package processing

class DeferrableOutput(val output: OutputSurface) {
    var pendingClose = false

    fun tryClose() {
        if (pendingClose) output.close()
    }
}
