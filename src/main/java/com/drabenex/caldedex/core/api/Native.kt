package com.drabenex.caldedex.core.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAd
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.native_.NativeLayout
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.drabenex.caldedex.core.domain.native_.NativeShowError
import com.drabenex.caldedex.core.domain.native_.NativeShowErrorMapper
import com.drabenex.caldedex.core.domain.native_.NativeViewInflater
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.AdController
import com.weldedor.android.caldedex.core.internal.AdLoader
import com.weldedor.android.caldedex.core.internal.AdPresenter
import com.weldedor.android.caldedex.core.internal.AdPresenterFactory
import com.weldedor.android.caldedex.core.internal.AdRequestContext
import com.weldedor.android.caldedex.core.internal.AdRequestDto
import com.weldedor.android.caldedex.core.internal.AppVisibilityAwareTimer
import com.weldedor.android.caldedex.core.internal.AutoRefresh
import com.weldedor.android.caldedex.core.internal.BannerPlacement
import com.weldedor.android.caldedex.core.internal.BannerShowState
import com.weldedor.android.caldedex.core.internal.Clock
import com.weldedor.android.caldedex.core.internal.FailureReason
import com.weldedor.android.caldedex.core.internal.LoadedAd
import com.weldedor.android.caldedex.core.internal.NativeAdRenderer
import com.weldedor.android.caldedex.core.internal.NativeAutorefreshManager
import com.weldedor.android.caldedex.core.internal.ResolveWaterfall
import com.weldedor.android.caldedex.core.internal.RetryTimer
import com.weldedor.android.caldedex.core.internal.SdkConfig
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import com.weldedor.android.caldedex.core.internal.renderNativeAd
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * A native placement of the classic API: one load at a time through the placement's waterfall;
 * the loaded ad is rendered once into the app's layout (inflated from the configuration's
 * [NativeLayout], its components found by their ids) inside the given container, in place of the
 * ad shown there before. The listener hears the load, the show and the impression on the main
 * thread; a failed show as [NativeShowErrorMapper] maps it (a show after a failed load is
 * FailedToLoad, after destroy Destroyed).
 */
class Native private constructor(private val placementId: String) {
    interface Listener {
        fun onLoaded(loadResult: LoadResult)
        fun onFailedToLoad(error: LoadError, loadResult: LoadResult?)
        fun onFailedToShow(showError: ShowError)
        fun onShowed()
        fun onClicked()
        fun onDismissed()
        fun onImpression(impressionData: ImpressionData)
    }

    /** The ad repository's native sizes. */
    enum class Size { COMPACT, STANDARD }

    private var listener: Listener? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loading: Job? = null
    private var loaded: AdController? = null
    private var shown: Pair<NativeAdapter, View>? = null
    private var loadFailed = false
    private var destroyed = false
    private var autorefresh: NativeAutorefreshManager? = null
    /** The refresh's retries of a failed load (the secondary retry policy). */
    private val retry by lazy {
        RetryTimer(
            SdkConfig.secondaryRetryPolicy,
            AppVisibilityAwareTimer(tag = "Native-Autorefresh-Retry", label = placementId, visibilityProvider = ServiceLocator.appVisibility.value),
        )
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun isReady(): Boolean = (loaded?.getLoadable() as? NativeAdapter)?.isReady ?: false

    fun load() = load(CustomProperties())

    fun load(customProperties: CustomProperties) {
        if (loading?.isActive == true) return
        loading = scope.launch { resolve(customProperties) }
    }

    /** A load through the placement's waterfall, told to the listener; the refresh's loads come this way too. */
    private suspend fun resolve(customProperties: CustomProperties): Either<FailureReason, AdController> =
        ResolveWaterfall(placementId, AdType.NATIVE).resolve(customProperties).also { result ->
            when (result) {
                is Either.Success -> {
                    loaded?.getLoadable()?.destroy()
                    loaded = result.value
                    loadFailed = false
                    listener?.onLoaded(result.value.loadResult)
                }
                is Either.Error -> when (val reason = result.error.also { loadFailed = true }) {
                    is FailureReason.NoFill -> listener?.onFailedToLoad(LoadError.NoFill, reason.impression.loadResult)
                    is FailureReason.RequestError -> listener?.onFailedToLoad(LoadError.RequestFailed(reason.error), null)
                    FailureReason.AppDisabled -> listener?.onFailedToLoad(LoadError.AppDisabled, null)
                    FailureReason.PlacementDisabled -> listener?.onFailedToLoad(LoadError.PlacementDisabled, null)
                }
            }
        }

    /** The load of the simplified API's wrapper: with no custom properties. */
    fun performLoad() = load()

    /**
     * Renders the loaded ad into [container]. Then a [NativeAutorefreshManager] loads the next ad: at
     * once with [forceRefresh], and, when the ad's waterfall gives a refresh interval, it puts that
     * ad in place of this one once the interval has passed while this one is shown.
     */
    internal fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String?, forceRefresh: Boolean) {
        val ad = loaded
        val adapter = ad?.getLoadable() as? NativeAdapter
        val capped = adSpace?.let { ServiceLocator.frequencyCapper.value.check(AdType.NATIVE, it).capped }.orEmpty()
        when {
            destroyed -> failed(NativeShowError.Destroyed.INSTANCE)
            ad == null || adapter == null -> failed(
                when {
                    loading?.isActive == true -> NativeShowError.Loading.INSTANCE
                    loadFailed -> NativeShowError.FailedToLoad.INSTANCE
                    else -> NativeShowError.NotRequested.INSTANCE
                },
            )
            !adapter.isReady -> failed(NativeShowError.NoLongerAvailable.INSTANCE)
            capped.isNotEmpty() -> listener?.onFailedToShow(ShowError.Capped(capped.first()))
            else -> {
                val layout = configuration.layout
                val root = NativeViewInflater.inflateView(container.context, layout.layoutId) as? ViewGroup
                    ?: return failed(NativeShowError.Unexpected.INSTANCE)
                // A loaded ad is rendered once; the next show needs a new load.
                loaded = null
                adapter.showListener = ShowListener(ad, adSpace)
                scope.launch {
                    val renderer = NativeAdRenderer(adapter) { listener?.onFailedToShow(it) }
                    val rendered = renderer.renderNativeAd(nativeView(root, layout), "", configuration.options, container) is Either.Success
                    if (destroyed || !rendered) {
                        (root.parent as? ViewGroup)?.removeView(root)
                        adapter.destroy()
                    } else {
                        shown?.let { (previous, view) -> container.removeView(view); previous.destroy() }
                        shown = adapter to root
                        refresh(root, (ad as? LoadedAd)?.autoRefresh ?: AutoRefresh.Off, forceRefresh) {
                            show(container, configuration, adSpace, forceRefresh)
                        }
                    }
                }
            }
        }
    }

    /** A new refresh for the ad rendered as [root], in place of the last one; [present] shows its next ad. */
    private fun refresh(root: View, autoRefresh: AutoRefresh, forceRefresh: Boolean, present: () -> Unit) {
        val logger = AdTypeLogger(AdType.NATIVE, UUID.randomUUID().toString(), placementId)
        val loader = object : AdLoader {
            override suspend fun load(request: AdRequestDto) = resolve(request.customProperties)

            override fun onClose(event: String) = Unit
        }
        val shownState = MutableStateFlow(if (root.isAttachedToWindow) BannerShowState.Shown else BannerShowState.Hidden)
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { shownState.value = BannerShowState.Shown }

            override fun onViewDetachedFromWindow(v: View) { shownState.value = BannerShowState.Hidden }
        })
        autorefresh?.destroy()
        autorefresh = NativeAutorefreshManager(
            AdRequestContext(placementId, logger, object : AdPresenterFactory {}, loader, Clock()), DefaultRefreshTimerFactory(), retry, logger, forceRefresh,
        ).apply {
            // The next ad is the one this native loaded last, unless the app has shown it already.
            presenter = object : AdPresenter {
                override fun shouldPresentAd(ad: NativeAd) {
                    if (ad.ad != null && ad.ad === loaded) present()
                }
            }
            configure(autoRefresh, object : BannerPlacement { override val beingShownFlow = shownState })
        }
    }

    fun destroy() {
        destroyed = true
        autorefresh?.destroy()
        loading?.cancel()
        loaded?.getLoadable()?.destroy()
        loaded = null
        shown?.let { (adapter, view) -> (view.parent as? ViewGroup)?.removeView(view); adapter.destroy() }
        shown = null
    }

    private fun failed(error: NativeShowError) {
        listener?.onFailedToShow(NativeShowErrorMapper.toShowError(error))
    }

    private fun nativeView(root: ViewGroup, layout: NativeLayout): NativeView {
        fun <T : View> find(id: Int?): T? = id?.let { root.findViewById<T>(it) }
        val tags = layout.tags
        return NativeView(
            root, find<TextView>(tags.titleLabelTag), find<TextView>(tags.bodyLabelTag), find<Button>(tags.callToActionButtonTag),
            find<ImageView>(tags.iconImageViewTag), null, find<FrameLayout>(tags.mediaContentViewTag), find<TextView>(tags.advertiserLabelTag),
            find<TextView>(tags.storeLabelTag), find<TextView>(tags.priceLabelTag), find<FrameLayout>(tags.starRatingContentViewTag),
            find<FrameLayout>(tags.optionsContentViewTag),
        )
    }

    private inner class ShowListener(private val ad: AdController, private val adSpace: String?) : AdapterShowListener {
        override fun onShowed() {
            HealthCheck.adShown(SdkInterface.Simplified, placementId, AdType.NATIVE, adSpace)
            listener?.onShowed()
        }

        override fun onClicked() {
            listener?.onClicked()
        }

        override fun onDismissed() {
            HealthCheck.adClosed(SdkInterface.Simplified, placementId, AdType.NATIVE)
            listener?.onDismissed()
        }

        override fun onFailedToShow(error: AdapterShowError) =
            failed(NativeShowError.FailedToShow((error as? AdapterShowError.ShowFailed)?.adapterCode))

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            ServiceLocator.cappingFlow.value.record(AdType.NATIVE, adSpace)
            ImpressionData.from(ad.impression.id, ad.loadResult, placementId, adSpace, AdType.NATIVE)?.let { listener?.onImpression(it) }
        }
    }

    companion object {
        @JvmStatic
        fun create(placementId: String): Native = Native(placementId)

        /**
         * The ad of a placement for another of the SDK's interfaces, which the health check hears
         * of. Our reading: nothing reads [adaptedApp].
         */
        internal fun createFrom(placementId: String, adaptedApp: Boolean, sdkInterface: SdkInterface): Native =
            create(placementId).also { HealthCheck.adCreated(sdkInterface, placementId, AdType.NATIVE) }
    }
}
