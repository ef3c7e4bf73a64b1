/*
 * Runs a pausable countdown that calls onTimeout once when it reaches zero. The countdown is
 * driven by an external Boolean flow: true resumes it and false pauses it. The remaining time is
 * kept in remainingMillis so a pause keeps it. schedule starts a countdown job in a scope built on
 * the given context. stop clears the callback and cancels that context, so the timer cannot be
 * used again after it stops.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AutorefreshTimer(
    private val context: CoroutineContext,
    private val name: String,
    private val tag: String,
    autoRefreshState: Flow<Boolean>,
) {
    var onTimeout: (() -> Unit)? = null
    private val scope = CoroutineScope(context)
    /**
     * The countdown ticks in 200 ms steps, so the delay is rounded up to the next step:
     * schedule(450) leaves 250, then 50, then -150, which fires after 600 ms.
     */
    private val intervalMillis = 200L
    private val remainingMillis = AtomicLong(0)
    private var job: Job? = null
    private var running = true
    var completed = false
        private set

    init {
        autoRefreshState
            .distinctUntilChanged()
            .onEach { enabled -> if (enabled) resume() else pause() }
            .launchIn(scope)
    }

    /**
     * Replaces any pending countdown. While paused it only stores the delay for resume to use
     * later. A delay of zero or less skips the loop and fires on the next dispatch.
     */
    fun schedule(delayMillis: Long) {
        job?.cancel()
        remainingMillis.set(delayMillis)
        completed = false

        if (running) {
            log { "Scheduling $name in $delayMillis ms" }
            job = scope.launch {
                while (remainingMillis.get() > 0) {
                    delay(intervalMillis)
                    remainingMillis.addAndGet(-intervalMillis)
                }
                log { "Triggering $name..." }
                onTimeout?.invoke()
                completed = true
                // Stopping here clears the callback and cancels the context, which also ends the
                // flow collector started in init.
                stop()
            }
        }
    }

    /**
     * Cancelling the job leaves remainingMillis at its last decremented value, so the time already
     * elapsed is kept.
     */
    fun pause() {
        log { "$name is now paused" }
        running = false
        job?.cancel()
    }

    fun resume() {
        log { "$name is now resumed" }
        running = true
        // Reschedules only when no countdown is active and a callback is still set. After stop the
        // callback is null, so a resume never restarts a stopped timer.
        if (job?.isActive != true && onTimeout != null) {
            schedule(remainingMillis.get())
        }
    }

    fun stop() {
        onTimeout = null
        remainingMillis.set(0)
        if (job?.isActive == true) {
            log { "$name has been stopped" }
            job?.cancel()
        }
        context.cancel()
    }

    private fun log(message: () -> String) {
        CaldeDexLogger.debug(Category.banner) { "($tag) ${message()}" }
    }
}
