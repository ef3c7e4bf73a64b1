package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardListener
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The classic API's fullscreen placement (interstitial, rewarded, app open): one load at a time
 * through the placement's waterfall, the loaded ad shown once, its shown impression recorded for
 * capping; a rewarded ad also tells when its reward is earned, and a loaded ad that expires is
 * dropped and told to the expiration listener. Events go to [events] on the main thread; each
 * load's outcome and its ad's shown events also go to a [NotifierService] (the analytics events
 * and the event viewer).
 */
internal class FullscreenPlacement(val placementId: String, private val adType: AdType, private val events: Events) {
    interface Events {
        fun onLoaded(result: LoadResult)
        fun onFailedToLoad(error: LoadError, result: LoadResult?)
        fun onShowed()
        fun onClicked()
        fun onDismissed()
        fun onFailedToShow(error: ShowError)
        fun onImpression(data: ImpressionData)
        fun onEarnedReward() {}
    }

    /** Told when the loaded ad expires before it is shown. */
    var expirationListener: (() -> Unit)? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loading: Job? = null
    private var loaded: AdController? = null
    /** The loads so far, and the loaded ad's events: its load's notifier and result. */
    private var loads = 0
    private var loadedEvents: AdEvents? = null
    private val expirations get() = ServiceLocator.adExpirationService.value

    fun isReady(): Boolean = loaded?.let { (it.getLoadable() as? Showable)?.isReady() } ?: false

    fun isAdSpaceCapped(adSpace: String): Boolean = ServiceLocator.frequencyCapper.value.check(adType, adSpace).capped.isNotEmpty()

    fun load(customProperties: CustomProperties = CustomProperties()) {
        if (loading?.isActive == true) return
        loading = scope.launch {
            val repository = ServiceLocator.adRepositoryFor(placementId, adType)
            when (val result = repository?.load(AdRequestDto(placementId, customProperties)) ?: ResolveWaterfall(placementId, adType).resolve(customProperties)) {
                is Either.Success -> {
                    result.value.consume()
                    loaded?.let(::dispose)
                    loaded = result.value
                    val adEvents = notifyLoad(result.value.impression, customProperties)
                    loadedEvents = adEvents
                    // An adapter may tell of its expiry on any thread.
                    expirations.prepareWithExpiration(result.value.getLoadable(), adEvents.result) {
                        scope.launch {
                            if (loaded === result.value) loaded = null
                            dispose(result.value)
                            expirationListener?.invoke()
                        }
                    }
                    events.onLoaded(result.value.loadResult)
                }
                is Either.Error -> when (val reason = result.error) {
                    is FailureReason.NoFill -> {
                        notifyLoad(reason.impression, customProperties)
                        events.onFailedToLoad(LoadError.NoFill, reason.impression.loadResult)
                    }
                    is FailureReason.RequestError -> events.onFailedToLoad(LoadError.RequestFailed(reason.error), null)
                    FailureReason.AppDisabled -> events.onFailedToLoad(LoadError.AppDisabled, null)
                    FailureReason.PlacementDisabled -> events.onFailedToLoad(LoadError.PlacementDisabled, null)
                }
            }
        }
    }

    fun show(activity: Activity, adSpace: String?) {
        val ad = loaded
        val showable = ad?.getLoadable() as? Showable
        when {
            ad == null || showable == null -> events.onFailedToShow(if (loading?.isActive == true) ShowError.Loading else ShowError.NotRequested)
            !showable.isReady() -> events.onFailedToShow(ShowError.NoLongerAvailable)
            adSpace != null && isAdSpaceCapped(adSpace) ->
                events.onFailedToShow(ShowError.Capped(ServiceLocator.frequencyCapper.value.check(adType, adSpace).capped.first()))
            else -> {
                // A loaded ad is shown once; the next show needs a new load.
                loaded = null
                expirations.release(ad.getLoadable())
                val listener = ShowListener(ad, adSpace, loadedEvents, activity)
                showable.showListener = listener
                listener.detector.register(MissingShowDetectionCallback(listener), MissingCloseDetectionFunction(listener))
                (showable as? RewardedAdapter)?.rewardListener = RewardListener {
                    listener.track(AdEvent2.EarnedReward)
                    events.onEarnedReward()
                    listener.eventSync.onEvent(AdEvent2.EarnedReward)
                }
                showable.show(activity)
            }
        }
    }

    fun destroy() {
        scope.launch { loading?.cancel() }
        loaded?.let(::dispose)
        loaded = null
        loadedEvents?.let { it.notifier.onDestroyed(it.result) }
        loadedEvents = null
    }

    /** Destroys an ad's adapter, whose expiration is no longer followed. */
    private fun dispose(ad: AdController) {
        expirations.prepare(ad.getLoadable())
        ad.getLoadable().destroy()
    }

    /** A load's notifier and result, for the events of its ad. */
    private class AdEvents(val notifier: NotifierService, val result: InternalLoadResult)

    /** Tells a load's outcome to the ad events and the event viewer, under its lifecycle id. */
    private fun notifyLoad(impression: ImpressionInfo, customProperties: CustomProperties): AdEvents {
        val result = InternalLoadResult.from(impression.loadResult, placementId, adType, customProperties, ++loads)
        return AdEvents(ServiceLocator.createNotifier(placementId, adType, impression.id), result).also { it.notifier.onLoadResult(result) }
    }

    private inner class ShowListener(
        private val ad: AdController,
        private val adSpace: String?,
        private val adEvents: AdEvents?,
        activity: Activity,
    ) : AdapterShowListener, FullscreenEventDetector {
        private val showStart = System.currentTimeMillis()
        /** Holds the dismiss until the impression (and a rewarded ad's reward) is in, for at most 250 ms. */
        val eventSync = EventSync(adType, CoroutineDispatchers())
        /**
         * Finds a show that the adapter doesn't report while the game's activity is never paused,
         * and a close it doesn't report once that activity is back; our reading of the delays.
         */
        val detector = FullscreenEventTimeoutDetector(
            adType.value, activity, CoroutineContextProvider(), MISSING_SHOW_DELAY_MS, MISSING_CLOSE_DELAY_MS, DETECTOR_TAG,
        )
        private var showed = false
        private var closed = false
        private var closeForced: Boolean? = null

        /** A shown ad's event, with the time since the show; a close also with the time to it. */
        fun track(event: AdEvent2) {
            val elapsed = System.currentTimeMillis() - showStart
            val details = ShowDetails(null, elapsed, timeToClose = elapsed.takeIf { event == AdEvent2.Closed }, timeToLoad = null, closeForced = closeForced)
            adEvents?.run { notifier.onShowEvent(event, result, details) }
        }

        override fun onShowed() {
            showed = true
            HealthCheck.adShown(SdkInterface.Simplified, placementId, adType, adSpace)
            events.onShowed()
        }

        /** No show reported and the game's activity never paused: the show failed. */
        override fun handleMissingShowDetection() {
            if (!showed) fail(AdapterShowError.ShowFailed(errorName = "Show not detected"), ErrorSource.Sdk)
        }

        /** The game's activity is back but no close was reported: the ad is closed for the game. */
        override fun handleMissingCloseDetection() {
            if (closed) return
            closeForced = true
            onDismissed()
        }

        override fun onClicked() {
            track(AdEvent2.Clicked)
            events.onClicked()
        }

        override fun onDismissed() {
            if (closed) return
            closed = true
            HealthCheck.adClosed(SdkInterface.Simplified, placementId, adType)
            detector.unregister()
            eventSync.close(adEvents?.result?.selectedInstance) {
                track(AdEvent2.Closed)
                events.onDismissed()
                dispose(ad)
            }
        }

        override fun onFailedToShow(error: AdapterShowError) = fail(error, ErrorSource.Adapter)

        private fun fail(error: AdapterShowError, source: ErrorSource) {
            if (closed) return
            closed = true
            detector.unregister()
            val showError = ShowError.ShowFailed((error as? AdapterShowError.ShowFailed)?.adapterCode, (error as? AdapterShowError.ShowFailed)?.errorName ?: error.message)
            adEvents?.run {
                notifier.onImpressionError(result, System.currentTimeMillis(), showError, source, error.message, showStart, showStart)
            }
            events.onFailedToShow(showError)
            dispose(ad)
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            track(AdEvent2.Impression)
            ServiceLocator.cappingFlow.value.record(adType, adSpace)
            ImpressionData.from(ad.impression.id, ad.loadResult, placementId, adSpace, adType)?.let { events.onImpression(it) }
            eventSync.onEvent(AdEvent2.Impression)
        }
    }

    private companion object {
        const val MISSING_SHOW_DELAY_MS = 5000L
        const val MISSING_CLOSE_DELAY_MS = 3000L
        val DETECTOR_TAG = Category("FULLSCREEN-DETECTOR")
    }
}
