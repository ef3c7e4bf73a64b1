package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages a one-shot timer for simulating ad expiration in test mode.
 *
 * [schedule] starts the timer when [delayMillis] is set; after the delay elapses, [onExpire] is invoked.
 * [cancel] stops the timer and [destroy] releases the scope.
 */
internal class TestAdExpiration(private val delayMillis: Long?, private val onExpire: () -> Unit) {

    /**
     * Own scope on Dispatchers.Default, so onExpire runs off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    @Synchronized
    fun schedule() {
        // Cancelling first makes a second call restart the timer instead of running two.
        cancel()
        // A null delay means the ad never expires.
        delayMillis?.let { delay ->
            job = scope.launch {
                delay(delay)
                // Cleared before onExpire, so a cancel or schedule made from inside onExpire does
                // not cancel this finished run.
                synchronized(this@TestAdExpiration) { if (job === coroutineContext[Job]) job = null }
                onExpire()
            }
        }
    }

    @Synchronized
    fun cancel() {
        job?.cancel()
        job = null
    }

    fun destroy() {
        cancel()
        // After this, schedule launches nothing, because the scope is cancelled.
        scope.cancel()
    }
}
