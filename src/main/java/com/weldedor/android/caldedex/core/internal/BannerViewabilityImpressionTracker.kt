/*
 * Decides whether a banner earned a viewability impression by polling its obstruction state on the
 * default dispatcher and counting how long one state persists. A collector of the TickSource flow
 * on the main dispatcher pauses counting while the banner is hidden. Each state change starts a
 * fresh window whose threshold depends on the state. Once elapsed reaches that threshold, the
 * callback gets one result and reset cancels both coroutines. stopTracking and the threshold check
 * share the object lock, and status Finished blocks any later callback.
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

internal class BannerViewabilityImpressionTracker(
    private val source: CoroutineDispatchers,
    private val scope: CoroutineScope,
    private val obstructionChecker: BeingShownSource,
    private val trackingConfig: LoadInfo,
    private val tag: String,
    private val viewabilityFlow: TickSource
) : ImpressionJob {
    @Volatile
    private var status: AdState = AdState.Created
    private val isStarted: AtomicBoolean = AtomicBoolean(false)
    private var trackingJob: Job? = null
    private var callbackJob: Job? = null
    private var visibilityWindow: ExpirationTimer? = null
    /**
     * Becomes false on the first observed state change; stopTracking reports Stopped only after
     * that.
     */
    private var isFirstEvaluation = true
    private var callback: ((ImpressionResult) -> Unit)? = null
    /**
     * Starts at Clear, so a banner that stays clear never gets a window and never fires.
     */
    private var lastState: ObstructionState = ObstructionState.Clear

    override fun startTracking(callback: (ImpressionResult) -> Unit) {
        logDebug { "start tracking [config=$trackingConfig]" }
        this.callback = callback
        status = AdState.Created

        callbackJob = scope.launch(context = source.main) {
            viewabilityFlow.flow.onEach {
                when (it) {
                    ViewabilityChangeSource.VIEW_VISIBLE -> onVisible()
                    ViewabilityChangeSource.VIEW_HIDDEN -> onHidden()
                }
            }.collect()
        }

        trackingJob = scope.launch(context = source.default) {
            if (!isActive) {
                return@launch
            }
            // Waits one poll interval before the first check.
            delay(trackingConfig.pollIntervalMs)
            while (true) {
                // isStarted true means hidden (set by onHidden), so counting is skipped while the
                // banner is off screen.
                if (!isStarted.get()) {
                    val currentState = obstructionChecker.stateOf(trackingConfig.id)
                    if (currentState != lastState) {
                        // state has changed, create a new visibility window for this state
                        lastState = currentState
                        isFirstEvaluation = false
                        visibilityWindow = getTimerForState(currentState)
                    }
                    visibilityWindow?.let {
                        // Example: a threshold of 1000 with an increment of 250 fires on the
                        // fourth counted poll after the change.
                        val newElapsedValue = it.elapsed + it.increment
                        it.elapsed = newElapsedValue
                    }
                    notifyIfThresholdReached()
                }
                // This is the coroutine's isActive, so the loop ends once reset cancels this job.
                if (!isActive) {
                    break
                }
                delay(trackingConfig.pollIntervalMs)
            }
        }
    }

    private fun notifyIfThresholdReached() {
        synchronized(this) {
            // Blocks a second callback after stopTracking or an earlier trigger.
            if (status == AdState.Finished) return
            visibilityWindow?.let {
                if (it.elapsed >= it.threshold) {
                    logDebug { "Triggering impression callback()" }
                    callback?.let { callback ->
                        callback(buildResult())
                    }
                    reset()
                }
            }
        }
    }

    private fun getTimerForState(state: ObstructionState): ExpirationTimer? {
        return when (state) {
            ObstructionState.Full -> ExpirationTimer(
                trackingConfig.fullThreshold,
                trackingConfig.pollIntervalMs
            )

            ObstructionState.Partial -> ExpirationTimer(
                trackingConfig.partialThreshold,
                trackingConfig.pollIntervalMs
            )

            ObstructionState.Clear -> null
        }
    }

    /**
     * Re-queries the state at fire time: Partial yields Skipped, while Full or Clear yield
     * Viewable.
     */
    private fun buildResult() = if (obstructionChecker.stateOf(trackingConfig.id) == ObstructionState.Partial) {
        ImpressionResult.Skipped
    } else {
        CaldeDexLogger.debug(Category.banner) {
            "($tag) BannerViewabilityImpressionTracker: Obstructed by ${(obstructionChecker as? ObstructedObstructionChecker)?.obstructingViewInfo}"
        }
        ImpressionResult.Viewable
    }

    private fun reset() {
        status = AdState.Finished
        visibilityWindow?.elapsed = 0L
        trackingJob?.cancel()
        trackingJob = null
        callbackJob?.cancel()
        callbackJob = null
    }

    private fun onVisible() {
        logDebug { "resume()" }
        isStarted.set(false)
    }

    private fun onHidden() {
        logDebug { "pause()" }
        isStarted.set(true)
        // Hiding restarts the current window, so the threshold must be reached within one visible
        // stretch.
        visibilityWindow?.elapsed = 0L
    }

    override fun stopTracking() {
        synchronized(this) {
            // trackingJob is null after reset, so a tracker that already finished doesn't report
            // Stopped.
            if (!isFirstEvaluation && trackingJob != null) {
                callback?.invoke(
                    ImpressionResult.Stopped
                )
            }
            reset()
        }
    }

    private fun logDebug(message: () -> String) {
        CaldeDexLogger.debug(Category.banner) { "($tag) BannerViewabilityImpressionTracker: ${message()}" }
    }

    override fun isActive(): Boolean = status != AdState.Finished
}
