/*
 * Pairs an output surface with a closed flag; invalidate releases that surface.
 */
package processing

class OutputEdge(val output: OutputSurface) {
    var closed = false

    fun invalidate() = output.close()
}
