/*
 * Holds back an ad's close callback until the events required for its ad type have arrived:
 * Impression, plus EarnedReward for rewarded ads. onEvent records events and releases a waiting
 * close once the set is complete. close runs the callback at once when nothing is missing;
 * otherwise it logs a warning and starts a 250 ms timer that logs again and then releases on the
 * main dispatcher. reset is the one release path: it cancels the timer, runs the stored callback
 * once and clears the recorded events for the next show.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EventSync(
    private val adType: AdType,
    private val contextProvider: CoroutineDispatchers,
) {
    private var closeJob: Job? = null
    private var onClose: (() -> Unit)? = null
    private val tag = Category("EVENT-SYNC")

    private fun earlyCloseMessage(result: AdResult.Success?) =
        "(${adType.value}) Close received before required events ${
            when (result) {
                null -> ""
                else -> "- Mediation: ${result.mapping.name} - Ad network: ${result.getMappedSubNetwork()} " +
                        "- Instance id : ${result.information.id}"
            }
        }"

    private fun closeWithoutEventsMessage(result: AdResult.Success?) =
        "(${adType.value}) Close is emitted without all required events ${
            when (result) {
                null -> ""
                else -> "- Mediation: ${result.mapping.name} - Ad network: ${result.getMappedSubNetwork()} " +
                        "- Instance id : ${result.information.id}"
            }
        }"

    /**
     * SupervisorJob keeps a failed timer coroutine from cancelling the whole scope, so later close
     * calls can still launch timers.
     */
    private val scope = CoroutineScope(contextProvider.context.value + SupervisorJob())

    /**
     * For example, a rewarded ad that has seen only Impression still waits for EarnedReward, while
     * any other type needs Impression alone.
     */
    private val requiredEvents = if (adType == AdType.REWARDED) {
        setOf(AdEvent2.Impression, AdEvent2.EarnedReward)
    } else {
        setOf(AdEvent2.Impression)
    }

    private val receivedEvents = mutableSetOf<AdEvent2>()

    /** A required event that arrives while a close waits lets the close through at once, once all are in. */
    fun onEvent(event: AdEvent2) {
        receivedEvents += event
        if (onClose != null && receivedEvents.containsAll(requiredEvents)) reset()
    }

    fun close(result: AdResult.Success?, onClose: () -> Unit) {
        // A second close while one is pending is dropped, so the first caller's callback is the
        // one that runs.
        if (this.onClose != null) return

        this.onClose = onClose

        // For example, an interstitial that already recorded Impression is released here without
        // starting a timer.
        if (requiredEvents.isEmpty() || receivedEvents.containsAll(requiredEvents)) {
            return reset()
        }

        CaldeDexLogger.warning(tag) { earlyCloseMessage(result) }

        closeJob?.cancel()
        closeJob = scope.launch {
            delay(DELAY_MILLIS)
            CaldeDexLogger.warning(tag) { closeWithoutEventsMessage(result) }
            // The delay runs on the scope's dispatcher, and the release switches to main so the
            // callback runs there.
            withContext(contextProvider.main) {
                reset()
            }
        }
    }

    fun reset() {
        closeJob?.cancel()
        closeJob = null
        // The field is cleared before the callback is invoked, so a close made from inside the
        // callback is accepted as a new one and does not rerun this callback.
        val onClose = this.onClose
        this.onClose = null
        onClose?.invoke()
        receivedEvents.clear()
    }

    companion object {
        private const val DELAY_MILLIS = 250L
    }

}
