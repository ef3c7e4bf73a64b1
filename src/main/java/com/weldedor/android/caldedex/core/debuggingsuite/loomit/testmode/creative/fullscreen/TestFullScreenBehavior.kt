/*
 * Simulates showing a full-screen ad in test mode. show() either reports a configured show failure
 * at once, or waits openTime on the main thread, starts a test activity and, in develop mode,
 * schedules timed listener callbacks and a thrown exception. Listeners are fetched through
 * providers at each callback, so whatever instance they return at that moment is used. destroy()
 * cancels pending timers and drops the providers, so no later callbacks fire. sessionId ties the
 * started activity to the finish call after close.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.content.Context
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardListener
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TestFullScreenBehavior(
    private val params: TestLoadParams,
    private val context: Context,
    showListenerProvider: () -> AdapterShowListener?,
    rewardListenerProvider: () -> RewardListener?,
    private val adType: AdType
) {

    private var sessionId: String? = null

    private val openTime = params.openTime
    private val showTime = params.showTime
    private val impressionTime = params.impressionTime
    private val clickTime = params.clickTime
    private val closeTime = params.closeTime
    private val rewardTime = params.rewardTime
    private val exceptionTime = params.exceptionTime
    private val presentErrorCode = params.presentErrorCode
    private val presentErrorName = params.presentErrorName

    private val developMode: Boolean = params.developMode

    private var showListenerProvider: (() -> AdapterShowListener?)? = showListenerProvider
    private var rewardListenerProvider: (() -> RewardListener?)? = rewardListenerProvider

    /**
     * Main dispatcher, so the activity start and every listener callback run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun destroy() {
        scope.cancel()
        showListenerProvider = null
        rewardListenerProvider = null
    }

    fun show() {
        val formatsValue = params.presentErrorAdFormat
        // Fails only when a code or a non-blank name is set. With no formats it fails for every ad
        // type. Otherwise the comma list is matched case-insensitively, e.g. "Foo, BAR" matches an
        // adType whose value is "bar".
        val shouldFail = when {
            presentErrorCode == null && presentErrorName.isNullOrBlank() -> false
            formatsValue.isNullOrBlank() -> true
            else -> formatsValue
                .split(",")
                .map { it.trim().lowercase() }
                .contains(adType.value.lowercase())
        }

        if (shouldFail) {
            // Returns before anything is launched, so no activity is started and no timers run.
            showListenerProvider?.invoke()?.onFailedToShow(AdapterShowError.ShowFailed(presentErrorCode, presentErrorName))
            return
        }

        scope.launch {
            // A null openTime opens the activity immediately.
            delay(openTime ?: 0)
            openActivity()
            if (developMode) {
                // Each event runs in its own child coroutine, so every delay counts from the
                // activity start and the delays do not add up.
                launch { impressionFake() }
                launch { showFake() }
                launch { clickFake() }
                if (adType == AdType.REWARDED) launch { rewardFake() }
                launch { closeFake() }
                launch { exceptionFake() }
            }
        }
    }

    private fun openActivity() {
        val showListener = showListenerProvider?.invoke()
        // A reward listener reaches the activity only for rewarded ads.
        val rewardListener = if (adType == AdType.REWARDED) rewardListenerProvider?.invoke() else null

        val activityIntent =
            TestFullscreenActivity.newTestFullscreenActivity(
                context,
                params,
                showListener,
                rewardListener
            )
        // If the intent carries no session id, closeFake() sends onDismissed but leaves the
        // activity open.
        sessionId = activityIntent.getStringExtra("com.weldedor.extra.SESSION_ID")

        context.startActivity(activityIntent)
    }

    private suspend fun impressionFake() {
        // A null time skips the event entirely; the same holds for the other timed events.
        delay(impressionTime ?: return)
        showListenerProvider?.invoke()?.onNetworkImpression()
    }

    private suspend fun showFake() {
        delay(showTime ?: return)
        showListenerProvider?.invoke()?.onShowed()
    }

    private suspend fun clickFake() {
        delay(clickTime ?: return)
        showListenerProvider?.invoke()?.onClicked()
    }

    private suspend fun closeFake() {
        delay(closeTime ?: return)
        showListenerProvider?.invoke()?.onDismissed()

        sessionId?.let { TestFullscreenActivity.finishActivity(it) }
    }

    private suspend fun rewardFake() {
        delay(rewardTime ?: return)
        rewardListenerProvider?.invoke()?.onEarnReward()
    }

    private suspend fun exceptionFake() {
        delay(exceptionTime ?: return)
        withContext(Dispatchers.Main) {
            // The failure propagates to scope's plain Job, which cancels the sibling timers and
            // the scope itself, so later show() calls launch nothing.
            throw Exception("Test Mode Fake exception")
        }
    }
}
