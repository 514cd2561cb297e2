/*
 * Base class holding a processing node's output map, which is null until assigned.
 */
package app.analysis

import processing.OutputMap

open class ProcessingHolder {
    var outputs: OutputMap? = null
}
