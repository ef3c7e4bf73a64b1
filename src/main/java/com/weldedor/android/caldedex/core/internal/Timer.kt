package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *
 * The task is scheduled to run when the time is consumed.
 *
 * @param context The CoroutineContext where the timer is running
 */
class Timer(private val context: CoroutineContext) {

    private var job: Job? = null
    private var task: (suspend () -> Unit)? = null
    private val remainingMillis = AtomicLong(0)

    var enabled = true

    /**
     * Schedules the actual task at given time (in milliseconds from now).
     * Cancels any existing pending task.
     *
     * After the callback has run, the timer cancels itself so it can handle
     * the next task if needed.
     */
    fun schedule(timeMillis: Long, callback: suspend () -> Unit) {
        // Only one countdown may run at a time. A new schedule replaces the pending callback,
        // which then never runs.
        job?.cancel() // Cancel previous job

        remainingMillis.set(timeMillis)
        task = callback
        // When disabled, the callback is stored but never launched.
        if (enabled) {
            job = CoroutineScope(context).launch {
                // Time is consumed in 200 ms steps, so firing rounds up to the next step. For
                // example, 450 ms fires after about 600 ms. Zero or negative time runs the
                // callback without any delay.
                while (remainingMillis.get() > 0) {
                    // Check in X millis if we consumed the whole period
                    delay(SAMPLE_IN_MILLIS)
                    remainingMillis.addAndGet(-SAMPLE_IN_MILLIS)
                }
                val current = coroutineContext[Job]
                callback.invoke()
                if (job === current) cancel()
            }
        }
    }

    /**
     * Cancels current schedule and timer is ready to handle the next task
     */
    fun cancel() {
        task = null
        remainingMillis.set(0)
        job?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    companion object {
        /**
         * Sampling step for the countdown, and the timer's precision.
         */
        private val SAMPLE_IN_MILLIS = 200L
    }
}
