package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardListener
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The classic API's fullscreen placement (interstitial, rewarded, app open): one load at a time
 * through the placement's waterfall, the loaded ad shown once, its shown impression recorded for
 * capping; a rewarded ad also tells when its reward is earned, and a loaded ad that expires is
 * dropped and told to the expiration listener. Events go to [events] on the main thread.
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

    fun isReady(): Boolean = loaded?.let { (it.getLoadable() as? Showable)?.isReady() } ?: false

    fun isAdSpaceCapped(adSpace: String): Boolean = ServiceLocator.frequencyCapper.value.check(adType, adSpace).capped.isNotEmpty()

    fun load(customProperties: CustomProperties = CustomProperties()) {
        if (loading?.isActive == true) return
        loading = scope.launch {
            when (val result = ResolveWaterfall(placementId, adType).resolve(customProperties)) {
                is Either.Success -> {
                    loaded?.getLoadable()?.destroy()
                    loaded = result.value
                    // An adapter may tell of its expiry on any thread.
                    (result.value.getLoadable() as? Expirable)?.expirationListener = AdapterExpirationListener {
                        scope.launch {
                            if (loaded === result.value) loaded = null
                            result.value.getLoadable().destroy()
                            expirationListener?.invoke()
                        }
                    }
                    events.onLoaded(result.value.loadResult)
                }
                is Either.Error -> result.error.toLoadError().let { (error, loadResult) -> events.onFailedToLoad(error, loadResult) }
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
                showable.showListener = ShowListener(ad, adSpace)
                (showable as? RewardedAdapter)?.rewardListener = RewardListener { events.onEarnedReward() }
                showable.show(activity)
            }
        }
    }

    fun destroy() {
        scope.launch { loading?.cancel() }
        loaded?.getLoadable()?.destroy()
        loaded = null
    }

    private inner class ShowListener(private val ad: AdController, private val adSpace: String?) : AdapterShowListener {
        override fun onShowed() = events.onShowed()

        override fun onClicked() = events.onClicked()

        override fun onDismissed() {
            events.onDismissed()
            ad.getLoadable().destroy()
        }

        override fun onFailedToShow(error: AdapterShowError) =
            events.onFailedToShow(ShowError.ShowFailed((error as? AdapterShowError.ShowFailed)?.adapterCode, (error as? AdapterShowError.ShowFailed)?.errorName ?: error.message))

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            ServiceLocator.cappingFlow.value.record(adType, adSpace)
            ImpressionData.from(ad.impression.id, ad.loadResult, placementId, adSpace, adType)?.let { events.onImpression(it) }
        }
    }
}
