/*
 * An alias for a ScheduledFuture of any result type, such as one returned by schedule.
 */
package concurrency

import java.util.concurrent.ScheduledFuture

typealias DelayedFuture = ScheduledFuture<*>
