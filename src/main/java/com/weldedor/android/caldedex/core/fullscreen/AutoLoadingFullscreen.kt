/*
 * Keeps one placement's fullscreen ad loaded without the caller stepping in. load replaces the
 * current wrapper with a new one from the factory and passes itself as the listener, so the
 * wrapper's callbacks come back here. A successful load records ecpm and the result and resets the
 * retry state, and a failed load schedules a retry. Dismissal, expiry or a definitive show failure
 * trigger a reload, which is deferred through the same RetryTimer when network-aware retry is on
 * and the device is offline. FullscreenAds reads ecpm and loadResult to choose which placement to
 * show.
 */
package com.weldedor.android.caldedex.core.fullscreen

import android.app.Activity
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.internal.AppVisibilityProvider
import com.weldedor.android.caldedex.core.internal.InitializationGate
import com.weldedor.android.caldedex.core.internal.RetryTimer

internal class AutoLoadingFullscreen<T>(
    private val wrapperFactory: FullscreenWrapperFactory<T>,
    private val placement: String,
    private val retryScheduler: RetryTimer,
    private val connectivityChecker: AppVisibilityProvider = InitializationGate,
) : AutoLoadingFullscreenListener {

    /**
     * Null until the first load, after which each load swaps in a new wrapper.
     */
    private var wrapper: FullscreenWrapper<T>? = null
    /**
     * Stays 0 until a load completes, and is also 0 when the last result carried no success ecpm.
     */
    var ecpm = 0.0f
        private set
    /**
     * Non-null only after onLoaded. load clears it, so a reload in progress counts as not loaded.
     */
    var loadResult: LoadResult? = null
        private set

    fun isReady() = wrapper?.isReady() == true

    fun load() {
        logInfo("started loading")
        // The old wrapper is destroyed before the field is overwritten. Without this it would be
        // left undestroyed with no reference to it.
        wrapper?.destroy()
        // Reset so that FullscreenAds doesn't rank this placement by a stale ecpm or result while
        // the new load runs.
        ecpm = 0.0f
        loadResult = null
        wrapper = wrapperFactory.create(placement, listener = this)
        wrapper?.load()
    }

    override fun onLoaded(result: LoadResult) {
        logInfo("loaded. lid: ${result.lifecycleId}, wid: ${result.waterfallId}")
        // Any result whose successResultOrNull is null yields an ecpm of 0.0.
        ecpm = result.successResultOrNull()?.ecpm ?: 0.0f
        loadResult = result
        // Resetting the policy and zeroing attempts after a success keeps earlier failures from
        // counting toward the next failure's retry.
        retryScheduler.policy.reset()
        retryScheduler.attempts = 0
    }

    override fun onFailedToLoad() {
        logInfo("failed to load")
        // The scheduled retry runs retryLoad, which calls load and so creates a fresh wrapper.
        retryScheduler.schedule(resetPolicy = true) { retryLoad() }
    }

    override fun onFailedToShow(showError: ShowError) {
        logInfo("failed to show: $showError")
        val simplifiedContract = CaldeDexToggles.simplifiedNoReadyCheckOnShow
        // With the flag off, every error reloads. With it on, definitive errors reload, Capped,
        // NotRequested and Loading keep the current ad, and any other ShowError matches no branch
        // and does nothing.
        when {
            !simplifiedContract -> {
                // legacy path
                reloadOrDefer()
            }
            showError is ShowError.ShowFailed ||
                showError == ShowError.NoLongerAvailable ||
                showError == ShowError.AlreadyUsed
            -> {
                // definitive: reload and discard ad
                reloadOrDefer()
            }
            showError is ShowError.Capped ||
                showError == ShowError.NotRequested ||
                showError == ShowError.Loading
            -> {
                // transient/suppression: keep current content, no reload
            }
        }
    }

    override fun onDismissed() {
        logInfo("ad was dismissed")
        reloadOrDefer()
    }

    override fun onExpired() {
        logInfo("onExpired")
        reloadOrDefer()
    }

    /**
     * Does nothing until load has been called at least once.
     */
    fun show(activity: Activity, tag: String?) {
        wrapper?.show(activity, tag)
    }

    /**
     * Reloads right away, unless network-aware retry is enabled and the device is offline;
     * in that case the reload is deferred until connectivity is restored.
     */
    private fun reloadOrDefer() {
        val useCase = CaldeDexToggles.isNetworkAwareRetryEnabled
        val isConnected = connectivityChecker.isConnected()

        // Toggle off: reload regardless of connectivity. Toggle on and connected: reload now.
        // Toggle on and offline: schedule the reload through retryScheduler without resetting its
        // policy.
        if (!useCase || isConnected) {
            logDebug("reloading now (networkAwareRetry=$useCase, connected=$isConnected)")
            load()
            return
        }

        logInfo("offline, deferring reload until connectivity is restored (networkAwareRetry=$useCase, connected=$isConnected)")
        retryScheduler.schedule(resetPolicy = false) { reloadOnConnectivityRestored() }
    }

    private fun retryLoad() {
        logDebug("will retry")
        load()
    }

    private fun reloadOnConnectivityRestored() {
        logDebug("connectivity restored, reloading")
        load()
    }

    private fun logDebug(message: String) =
        CaldeDexLogger.debug(Category.autoloadingAd) { "$placement ${message}" }

    private fun logInfo(message: String) =
        CaldeDexLogger.info(Category.autoloadingAd) { "$placement ${message}" }
}
