/*
 * Decides whether a banner placement earned an impression by polling its obstruction state at a
 * fixed interval. Two coroutines share the tracker's state. One runs on the event context and
 * turns Pause and Resume events from the tick source into the paused flag. The other runs on the
 * polling context, starts a new timer whenever the observed state changes, and advances that timer
 * on each unpaused poll. When the timer reaches its duration, the result callback gets a fresh
 * visibility check and both coroutines are cancelled, so startTracking must run first and reports
 * at most one result per run.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ImpressionTracker(
    private val scope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
    val placementId: String,
) {
    private var trackingJob: Job? = null
    private var collectJob: Job? = null
    private var timer: ExpirationTimer? = null
    private var visibilityChecker: BannerPlacement? = null
    private var config: LoadInfo? = null
    private var onResult: ((ImpressionResult) -> Unit)? = null
    private val name: String = "Impression tracker"
    private val visibilityFlow = TickSource()
    private val paused = AtomicBoolean(false)

    /**
     * Starting at Hidden means a first Hidden reading counts as no change and starts no timer,
     * while a first Obstructed or Visible reading starts one.
     */
    private var lastVisibility: ObstructionState = ObstructionState.Hidden
    private var firstReport = true

    fun startTracking(
        visibilityChecker: BannerPlacement,
        config: LoadInfo,
        onResult: (ImpressionResult) -> Unit,
    ) {
        logDebug { "startTracking [config=$config]" }
        this.visibilityChecker = visibilityChecker
        this.config = config
        this.onResult = onResult
        collectJob = scope.launch(dispatchers.eventContext.value) {
            visibilityFlow.events.onEach {
                when (it) {
                    VisibilityEvent.Resume -> resume()
                    VisibilityEvent.Pause -> pause()
                }
            }.collect()
        }

        trackingJob = scope.launch(dispatchers.pollingContext.value) {
            if (!isActive) return@launch
            // The first check waits one full interval, so nothing is measured at the instant
            // tracking starts.
            delay(config.checkIntervalMs)
            while (true) {
                if (!paused.get()) {
                    val newContentVisibility = this@ImpressionTracker.visibilityChecker
                        ?.checkObstruction(this@ImpressionTracker.config!!.visibilityThreshold)

                    // A null reading (no checker) or an unchanged state keeps the running timer;
                    // only a real change replaces it with a new one.
                    if (newContentVisibility != null && newContentVisibility != lastVisibility) {
                        lastVisibility = newContentVisibility
                        firstReport = false

                        timer = when (newContentVisibility) {
                            // Hidden clears the timer, so nothing can fire while the content is
                            // hidden.
                            ObstructionState.Hidden -> null
                            ObstructionState.Obstructed -> ExpirationTimer(
                                this@ImpressionTracker.config!!.obstructedDurationMs,
                                this@ImpressionTracker.config!!.checkIntervalMs
                            )
                            ObstructionState.Visible -> ExpirationTimer(
                                this@ImpressionTracker.config!!.visibleDurationMs,
                                this@ImpressionTracker.config!!.checkIntervalMs
                            )
                        }
                    }

                    // The poll that creates a timer also counts as its first tick. For example,
                    // with a 100 ms tick and a 1000 ms duration, the callback fires on the tenth
                    // poll in the same state.
                    timer?.let {
                        // Locked on the tracker because pause() zeroes elapsedMs from the event
                        // coroutine under the same lock.
                        synchronized(this@ImpressionTracker) { it.elapsedMs += it.tickMs }
                    }
                    fireCallbackIfDue()
                }
                if (!isActive) return@launch
                delay(config.checkIntervalMs)
            }
        }
    }

    private fun checkVisibility(): ImpressionResult {
        val contentVisibility = visibilityChecker?.checkObstruction(config!!.visibilityThreshold)
        // Only a Visible reading at firing time succeeds. Obstructed, Hidden or a missing checker
        // all report Failure.Obstructed, even after a Visible timer has completed.
        return when (contentVisibility) {
            ObstructionState.Visible -> ImpressionResult.Success
            else -> {
                CaldeDexLogger.debug(Category.banner) { "(${placementId}) $name: Obstructed by ${(visibilityChecker as? ObstructedObstructionChecker)?.obstructingViewInfo}" }
                ImpressionResult.Failure.Obstructed
            }
        }
    }

    /**
     * Pauses tracking and resets the current timer's elapsed time.
     */
    private fun pause() {
        logDebug { "pause()" }
        paused.set(true)
        // Zeroing the count means the full duration must pass again after a resume. lastVisibility
        // is kept, so the same timer restarts from zero.
        synchronized(this) { timer?.elapsedMs = 0 }
    }

    /**
     * Resumes tracking.
     */
    private fun resume() {
        logDebug { "resume()" }
        paused.set(false)
    }

    private fun fireCallbackIfDue() {
        // Cancelling both jobs here ends the polling loop at its next isActive check, which caps
        // each tracking run at one result.
        timer?.takeIf { it.elapsedMs >= it.durationMs }
            ?.let {
                logDebug { "Triggering impression callback()" }
                onResult?.invoke(checkVisibility())

                timer?.elapsedMs = 0
                trackingJob?.cancel()
                trackingJob = null
                collectJob?.cancel()
                collectJob = null
            }
    }

    private fun logDebug(function: () -> String) =
        CaldeDexLogger.debug(Category.banner) { formatLog(function) }

    private fun formatLog(function: () -> String) =
        "($placementId) $name: ${function()}"
}
