/*
 * Holds a Runnable without running it; DispatchTest passes one to dispatch type 99.
 */
package compat

class CallbackHolder(val callback: Runnable)
