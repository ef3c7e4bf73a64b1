/*
 * Runs the executor's task once after an initial delay, then polls every 100 ms while the scope is
 * active, running the task again whenever accumulated time reaches the executor's fixed delay.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class FixedDelayTask(private val delayMillis: Long, private val executor: CoroutinesScheduledExecutorService) {

    suspend fun run(scope: CoroutineScope) {
        delay(delayMillis)
        executor.task?.invoke(delayMillis)

        val poll = 100L // elapsed time is tracked in 100 ms steps
        var elapsed = 0L

        while (scope.isActive) {
            delay(poll)
            elapsed += poll

            // fixedDelayMillis is read on every poll, and time advances in 100 ms steps, so a 250
            // ms delay fires at 300 ms, and the task receives 300.
            if (elapsed >= executor.fixedDelayMillis) {
                executor.task?.invoke(elapsed)
                elapsed = 0L
            }
        }
    }
}
