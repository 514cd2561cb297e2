/*
 * Has no state or members; DispatchTest passes one to type 9 and expects nothing to run.
 */
package components

class IdleTarget
