/*
 * Runs one pending action after a countdown that advances only while the app is in the foreground
 * and connected. In init, two flows are collected in the scope: the TickSource visibility states
 * and the provider's connectivity. Each updates its flag and calls updateSchedule, which either
 * starts a countdown coroutine or cancels it. Cancelling keeps remainingMs, so resuming continues
 * from the time left.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.fullscreen.autoloadingAd
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AppVisibilityAwareTimer(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
    private val tag: String,
    private val label: String,
    visibilityProvider: AppVisibilityProvider
) {
    private var scheduledJob: Job? = null

    private val intervalMs = 200L

    /**
     * Time left, kept across pauses and lowered by intervalMs per tick, so it can end below zero.
     */
    private val remainingMs = AtomicLong(0L)
    private val isResumed: Boolean = true
    var inForeground: Boolean = true
    private var scheduledAction: (() -> Unit)? = null
    /**
     * Seeded from the provider's current value, so updateSchedule works before the first emission.
     */
    private var isConnected: Boolean = visibilityProvider.isConnected()


    init {
        val ticker = TickSource()
        ticker.flow.onEach { state ->
            inForeground = state == ViewabilityChangeSource.VIEW_VISIBLE
            updateSchedule()
        }.launchIn(scope)

        visibilityProvider.observeConnected().onEach {isConnected ->
            this.isConnected = isConnected
            updateSchedule()
        }.launchIn(scope)
    }

    /** Runs [action] once the app has been seen and online for [delayMs]; replaces a pending action. */
    fun schedule(delayMs: Long, action: () -> Unit) {
        // Cancels any running countdown first, so two jobs never decrement remainingMs together.
        stop()
        remainingMs.set(delayMs)
        scheduledAction = action
        updateSchedule()
    }

    fun isScheduled(): Boolean = scheduledAction != null

    fun stop() {
        scheduledAction = null
        remainingMs.set(0)
        if (scheduledJob?.isActive == true) {
            logDebug { "$tag has been stopped" }
            scheduledJob?.cancel()
        }
    }

    private fun logDebug(message: () -> String) {
        CaldeDexLogger.debug(Category.autoloadingAd) { "($label) ${message()}" }
    }

    private fun startScheduledJob(onTrigger: () -> Unit) {
        logDebug { "Scheduling $tag in ${remainingMs.get()} ms" }
        scheduledJob = scope.launch {
            // The wait rounds up to whole ticks: 500 ms counts 300, 100, -100 and fires after
            // about 600 ms; 0 fires at once.
            while (remainingMs.get() > 0) {
                delay(intervalMs)
                remainingMs.addAndGet(-intervalMs)
            }

            logDebug { "Triggering $tag..." }
            onTrigger()
            // Clears the action after firing, so the timer must be scheduled again to fire again.
            stop()
        }
    }

    fun updateSchedule() {
        if (isResumed && inForeground && isConnected) {
            // Repeated visibility or connectivity emissions don't add a second job while one is
            // active.
            if (scheduledJob?.isActive != true) {
                if (scheduledAction != null) {
                    logDebug { "$tag resuming schedule. resumed=$isResumed, foreground=$inForeground, connected=$isConnected, remaining=${remainingMs.get()} ms" }
                }
                scheduledAction?.let {
                    startScheduledJob(it)
                }
            }
        } else {
            if (scheduledAction != null) {
                logDebug { "$tag paused by state. resumed=$isResumed, foreground=$inForeground, connected=$isConnected, remaining=${remainingMs.get()} ms" }
            }
            // Only the job is cancelled; the action and remaining time stay for the next resume.
            scheduledJob?.cancel()
        }
    }
}
