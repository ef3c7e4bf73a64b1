package com.weldedor.android.caldedex.core.internal

/**
 * Schedules retries on an app-visibility-aware timer with exponential backoff: the first delay is
 * the configuration's initialDelay ms, each next one multiplier times longer, up to maxDelay ms.
 */
internal class RetryTimer(configuration: RetryConfiguration, val timer: AppVisibilityAwareTimer) {
    /** The backoff's progress; reset after a success. */
    class Backoff(private val configuration: RetryConfiguration) {
        private var delayMs = configuration.initialDelay.toLong()

        fun reset() {
            delayMs = configuration.initialDelay.toLong()
        }

        fun next(): Long = delayMs.also {
            delayMs = minOf((delayMs * configuration.multiplier).toLong(), configuration.maxDelay.toLong())
        }
    }

    val policy = Backoff(configuration)
    var attempts = 0

    /**
     * Runs [action] after the next backoff delay. With [resetPolicy] a pending retry is replaced
     * and its countdown starts over; without it a pending retry keeps its progress.
     */
    fun schedule(resetPolicy: Boolean, action: () -> Unit) {
        if (!resetPolicy && timer.isScheduled()) return
        attempts++
        timer.schedule(policy.next(), action)
    }
}
