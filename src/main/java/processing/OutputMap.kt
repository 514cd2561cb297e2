/*
 * An alias for processing outputs: any key maps to an OutputEdge.
 */
package processing

typealias OutputMap = Map<Any, OutputEdge>
