/*
 * Keeps one native ad loading in the background and swaps it in for display when an autorefresh
 * timer elapses. configure either starts a refresh timer and loads a first ad, or, with refresh
 * off, loads a single ad only when autoload is enabled. Each new ad is passed to
 * PrepareNextAdLambda in the manager's scope. loadAutorefresh resets the backoff on success and
 * schedules reloadAd on failure. An ad is presented only once the timer has elapsed and the ad is
 * ready. destroy stops the timers and cancels the scope.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.DefaultRefreshTimerFactory
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.native_.NativeAd
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger
import com.drabenex.caldedex.core.utils.logging.Level
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class NativeAutorefreshManager(
    private val adConfig: AdRequestContext,
    private val timerFactory: DefaultRefreshTimerFactory,
    private val backoff: RetryTimer,
    private val logger: AdTypeLogger,
    private val autorefreshEnabled: Boolean,
) {
    /**
     * Receives the ad in refreshIfReady; while it is null, a ready ad is still cleared without
     * being shown.
     */
    var presenter: AdPresenter? = null
    private var currentAd: NativeAd? = null
    private var autorefreshTimer: AutorefreshTimer? = null
    /**
     * Set when the timer fires and cleared only when an ad is handed over, so a timeout that comes
     * before the ad is ready waits for a later refreshIfReady call.
     */
    private var autorefreshElapsed = false
    private val timeSource: Clock2 = Clock()
    private val dispatchers = CoroutineContextProvider()
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logger.log(Level.ERROR) { throwable.message ?: "Unexpected failure." }
    }
    /**
     * SupervisorJob keeps one failed load from cancelling sibling coroutines; uncaught failures
     * are logged as errors instead of crashing.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.Main + exceptionHandler)

    fun configure(autoRefresh: AutoRefresh, beingShownSource: BannerPlacement) {
        logger.log(level = Level.DEBUG) { configureMessage(autoRefresh) }
        when (autoRefresh) {
            is AutoRefresh.Enabled -> {
                autorefreshTimer = timerFactory.create(
                    SupervisorJob() + dispatchers.IO + exceptionHandler,
                    "Native-Autorefresh",
                    timeSource.now(),
                    beingShownSource.beingShownFlow
                )
                // If the timer already reports completed, a refresh check is launched at once,
                // before the timeout callback is set and the interval is scheduled.
                autorefreshTimer?.apply {
                    if (completed) startRefreshJob()
                    onTimeout = this@NativeAutorefreshManager::startRefreshJob
                    schedule(autoRefresh.interval)
                }
                // The first ad starts loading right away, alongside the timer's countdown.
                NativeAd(
                    uuid = UUID.randomUUID().toString(),
                    adRequestId = adConfig.name,
                    logger = adConfig.logger,
                    repository = adConfig.repository,
                    instrumentDispatcher = adConfig.dispatcher
                ).also {
                    currentAd = it
                    scope.launch { PrepareNextAdLambda(this@NativeAutorefreshManager, it)() }
                }
            }

            AutoRefresh.Off -> {
                // With refresh off no timer is kept, and one ad is loaded only if
                // autorefreshEnabled is true.
                autorefreshTimer = null
                if (autorefreshEnabled) {
                    logger.log(level = Level.DEBUG) { autoloadTag }
                    NativeAd(
                        uuid = UUID.randomUUID().toString(),
                        adRequestId = adConfig.name,
                        logger = adConfig.logger,
                        repository = adConfig.repository,
                        instrumentDispatcher = adConfig.dispatcher
                    ).also {
                        currentAd = it
                        scope.launch { PrepareNextAdLambda(this@NativeAutorefreshManager, it)() }
                    }
                }
            }
        }
    }

    private fun startRefreshJob() {
        // Timer callback; the elapsed handling runs in the manager's main-dispatched scope rather
        // than on the timer's IO context.
        scope.launch { onTimerElapsed() }
    }

    /**
     * Retry target for a failed load: it replaces the current ad with a new instance rather than
     * reloading the failed one.
     */
    private fun reloadAd() {
        NativeAd(
            uuid = UUID.randomUUID().toString(),
            adRequestId = adConfig.name,
            logger = adConfig.logger,
            repository = adConfig.repository,
            instrumentDispatcher = adConfig.dispatcher
        ).also {
            currentAd = it
            scope.launch { PrepareNextAdLambda(this@NativeAutorefreshManager, it)() }
        }
    }

    /**
     * Both conditions must hold. For example, if the timer fires while the ad is still loading,
     * the flag stays set, and a later call presents the ad once it is ready.
     */
    internal suspend fun refreshIfReady() {
        val ad = currentAd
        if (autorefreshElapsed && ad != null && ad.isReady) {
            logger.log(level = Level.INFO) { refreshingMessage }
            // Flag and ad are cleared before presenting, so the same ad is never handed over twice
            // and the next swap needs a new timeout.
            autorefreshElapsed = false
            currentAd = null
            presenter?.shouldPresentAd(ad)
        }
    }

    suspend fun onTimerElapsed() {
        val isReady = currentAd?.isReady == true
        logger.log(level = Level.DEBUG) { timerElapsedMessage(isReady) }
        autorefreshElapsed = true
        refreshIfReady()
    }

    internal suspend fun loadAutorefresh(ad: NativeAd) {
        logger.log(level = Level.DEBUG) { loadingMessage(ad) }
        when (val it = ad.load()) {
            is Either.Success -> {
                logger.log(level = Level.DEBUG) { loadSuccessMessage(ad) }
                // Success restarts the backoff from zero attempts, so the next failure is treated
                // as the first.
                backoff.policy.reset()
                backoff.attempts = 0
            }
            is Either.Error -> {
                logger.log(level = Level.DEBUG) { loadFailureMessage(ad, it) }
                // A failure schedules reloadAd through the backoff, which loads a fresh ad instead
                // of retrying this one.
                backoff.schedule(true, ::reloadAd)
            }
        }
    }

    /** Ends the refresh: its timer, the loads in flight and their retries. */
    fun destroy() {
        autorefreshTimer?.stop()
        backoff.timer.stop()
        // Once the scope is cancelled, later launches from it do not run.
        scope.cancel()
    }

    private fun configureMessage(autoRefresh: AutoRefresh) =
        "Configure autorefresh. { autorefreshTime: $autoRefresh }"

    private val autoloadTag get() = "Autoload."

    private val refreshingMessage get() = "Refreshing ad."

    private fun loadingMessage(ad: NativeAd) = "Loading autorefresh. { na_id: ${ad.uuid} }"

    private fun loadSuccessMessage(ad: NativeAd) =
        "Load autorefresh success { na_id: ${ad.uuid} }"

    private fun loadFailureMessage(ad: NativeAd, it: Either.Error<*, *>) =
        "Load autorefresh failure. { na_id: ${ad.uuid}, error: ${it.error} }"

    private fun timerElapsedMessage(isReady: Boolean) = "Autorefresh timer elapsed. { isReady: $isReady }"
}
