package com.drabenex.caldedex.core.api

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.AdController
import com.weldedor.android.caldedex.core.internal.ImpressionInfo
import com.weldedor.android.caldedex.core.internal.LoadInfo
import com.weldedor.android.caldedex.core.internal.LoadedAd
import com.weldedor.android.caldedex.core.internal.ResolveWaterfall
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import com.weldedor.android.caldedex.core.internal.SessionReportThreshold
import com.weldedor.android.caldedex.core.internal.ViewabilityConfigurationService
import com.weldedor.android.caldedex.core.internal.toLoadError
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A banner placement of the classic API. Its [view] (placed by the app) holds the ad that the
 * placement's waterfall loaded. The impression is counted once the ad has been viewable (shown,
 * with the viewability settings' share of it on screen) for their time; a network that refreshes
 * its banner tells each refresh as a new load, whose impression is counted again. An ad that
 * expires is dropped and a new one loaded. Events reach the listener on the main thread.
 */
class Banner private constructor(val placementId: String, private val size: Size) {
    interface Listener {
        fun onPrebiddingFinished(result: PrebiddingResults) {}
        fun onLoaded(loadResult: LoadResult)
        fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)
        fun onImpression(impressionData: ImpressionData)
        fun onNetworkImpression(loadResult: LoadResult) {}
        fun onClicked()
        fun onShowed() {}
        fun onDismissed() {}
        fun onFailedToShow(showError: ShowError) {}
    }

    /**
     * The fixed sizes, and an adaptive one that fits the width it was given.
     */
    sealed class Size {
        object Phone : Size()
        object Tablet : Size()
        object Mrec : Size()
        class Adaptive(val width: Int, val height: Int, val maxWidth: Int?) : Size() {
            companion object {
                /**
                 * The screen's width in dp, or [maxWidth] if smaller; a leaderboard's height where
                 * that width holds one, a phone banner's otherwise.
                 */
                @JvmStatic
                fun create(context: Context, maxWidth: Int?): Adaptive {
                    val metrics = context.resources.displayMetrics
                    val screenWidth = (metrics.widthPixels / metrics.density).toInt()
                    val width = maxWidth?.coerceAtMost(screenWidth) ?: screenWidth
                    return Adaptive(width, if (width >= 728) 90 else 50, maxWidth)
                }
            }
        }
    }

    var listener: Listener? = null
    val uuid: String = UUID.randomUUID().toString()
    var adSpace: String? = null

    /** Where the loaded ad's view goes; the app places it. */
    val view: FrameLayout = FrameLayout(ServiceLocator.context())

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loading: Job? = null
    private var loaded: AdController? = null
    private var viewability: Job? = null

    fun isReady(): Boolean = loaded != null

    fun load() = load(CustomProperties())

    fun load(customProperties: CustomProperties) {
        if (loading?.isActive == true) return
        loading = scope.launch {
            when (val result = ResolveWaterfall(placementId, AdType.BANNER, size).resolve(customProperties)) {
                is Either.Success -> place(result.value)
                is Either.Error -> result.error.toLoadError().let { (error, loadResult) -> listener?.onFailedToLoad(error, loadResult) }
            }
        }
    }

    /** The load of the simplified API: with no custom properties. */
    fun performLoad() = load()

    fun destroy() {
        scope.cancel()
        loaded?.getLoadable()?.destroy()
        loaded = null
        view.removeAllViews()
    }

    /** Shows the loaded ad in [view], in place of the one before, and hears its refreshes and expiry. */
    private fun place(ad: AdController) {
        loaded?.getLoadable()?.destroy()
        loaded = ad
        val adapter = ad.getLoadable() as BannerAdapter
        view.removeAllViews()
        adapter.view?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            view.addView(adView)
        }
        adapter.loadListener = NetworkRefreshListener(ad)
        (adapter as? Expirable)?.expirationListener = AdapterExpirationListener {
            scope.launch {
                if (loaded !== ad) return@launch
                viewability?.cancel()
                loaded = null
                adapter.destroy()
                view.removeAllViews()
                load()
            }
        }
        loaded(ad, ad.impression)
    }

    private fun loaded(ad: AdController, impression: ImpressionInfo) {
        HealthCheck.adShown(SdkInterface.Simplified, placementId, AdType.BANNER, adSpace)
        listener?.onLoaded(impression.loadResult)
        // A banner comes from its own waterfall (ResolveWaterfall), whose ad is a LoadedAd.
        val configuration = (ad as LoadedAd).configuration
        val settings = ViewabilityConfigurationService()
            .resolveConfiguration(AdType.BANNER, configuration.mediationKey, configuration.adapterId, configuration.adapterName)
        trackImpression(impression, (ad.getLoadable() as BannerAdapter).view ?: return, settings)
    }

    /** Counts the impression once [adView] was viewable for the settings' time without a break. */
    private fun trackImpression(impression: ImpressionInfo, adView: View, settings: LoadInfo) {
        viewability?.cancel()
        viewability = scope.launch {
            var viewableMs = 0L
            while (viewableMs < settings.visibleTimeMs) {
                delay(settings.intervalMs)
                viewableMs = if (isViewable(adView, settings.threshold)) viewableMs + settings.intervalMs else 0L
            }
            ServiceLocator.cappingFlow.value.record(AdType.BANNER, adSpace)
            ImpressionData.from(impression.id, impression.loadResult, placementId, adSpace, AdType.BANNER)
                ?.let { listener?.onImpression(it) }
        }
    }

    private fun isViewable(adView: View, threshold: SessionReportThreshold): Boolean {
        val appSeen = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        val onScreen = Rect()
        if (!appSeen || !adView.isShown || adView.windowToken == null || !adView.getGlobalVisibleRect(onScreen)) return false
        val seen = onScreen.width().toLong() * onScreen.height()
        return when (threshold) {
            is SessionReportThreshold.PercentThreshold -> seen > 0 && seen >= adView.width.toLong() * adView.height * threshold.percent
            is SessionReportThreshold.PointsThreshold -> seen >= threshold.points
        }
    }

    /**
     * A network that refreshes its own banner tells each refresh as a load: a new result of the
     * same instance, with the refresh's sub-network and creative. A failed refresh is told as no
     * fill, with the last result.
     */
    private inner class NetworkRefreshListener(private val ad: AdController) : LoadableListener {
        private var last = ad.impression

        override fun onLoaded(info: AdapterLoadInfo) {
            if (loaded !== ad) return
            val result = last.loadResult
            val refreshed = result.instances.map {
                if (it is InstanceResult.Success) it.copy(subNetworkName = info.subNetwork, creativeId = info.creativeId) else it
            }
            val lifecycleId = UUID.randomUUID().toString()
            last = ImpressionInfo(lifecycleId, LoadResult(result.waterfallId, refreshed, lifecycleId, result.extras))
            loaded(ad, last)
        }

        override fun onFailedToLoad(error: AdapterLoadError) {
            if (loaded === ad) listener?.onFailedToLoad(LoadError.NoFill, last.loadResult)
        }
    }

    companion object {
        @JvmStatic
        fun create(placementId: String, size: Size): Banner = Banner(placementId, size)

        /** The banner of a placement for another of the SDK's interfaces, which the health check hears of. */
        internal fun createFrom(placementId: String, size: Size, sdkInterface: SdkInterface): Banner =
            create(placementId, size).also { HealthCheck.adCreated(sdkInterface, placementId, AdType.BANNER) }
    }
}
