/*
 * Wraps one LevelPlay native ad so the mediation layer can load it, render it into a
 * caller-supplied NativeView and tear it down. The ad and its inner listener are built once at
 * construction, load() starts the network request, and the listener's callbacks update the shared
 * ready flag and forward results to whatever loadListener and showListener are set at that moment,
 * dropping events while they are null. Rendering wraps the view's root in a fresh NativeAdLayout,
 * binds whichever assets the ad has, registers the views and keeps the layout in container so
 * destroy() can empty it.
 */
package adapter.melvelix.nativead

import android.content.Context
import android.view.ViewGroup
import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.native_.NativeAdapterView
import com.drabenex.caldedex.core.domain.native_.NativeComponent
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.melvelix.MelveLixLoadParams
import com.drabenex.caldedex.mediation.melvelix.getEcpm
import com.drabenex.caldedex.mediation.melvelix.isInvalid
import com.drabenex.caldedex.mediation.melvelix.melveLixCategory
import com.drabenex.caldedex.mediation.melvelix.toAdapterImpressionInfo
import com.drabenex.caldedex.mediation.melvelix.toExtrasMap
import com.drabenex.caldedex.mediation.melvelix.x3mDescription
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.UUID

/**
 * Adapts one MelveLix native ad to the mediation NativeAdapter contract. Each instance owns a
 * single LevelPlayNativeAd built at construction, and destroy() releases it.
 */
internal class NativeMelveLixAdapter(
    private val context: Context,
    private val loadParams: MelveLixLoadParams
) : NativeAdapter {

    /**
     * Holds the layout from the most recent successful render so destroy() can remove its children
     * and release it.
     */
    private var container: ViewGroup? = null

    override val isReady: Boolean
        get() = ready

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * First dash-separated segment of a random UUID, e.g. "3f2a9c1b" from "3f2a9c1b-...", used
     * only to tell adapter instances apart in log lines.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").first()
    /**
     * Set true only by onAdLoaded with null or valid info, and reset on load failure, invalid info
     * and destroy().
     */
    private var ready = false
    /**
     * Built once per adapter; load() and every render reuse this same ad object.
     */
    private val nativeAd = createNativeAd()

    override fun destroy() {
        CaldeDexLogger.info(Category.melveLixCategory()) { destroyLogMessage() }
        // Cleared first so isReady already reports false while the rest of teardown runs.
        ready = false
        container?.removeAllViews()
        container = null

        // Detach the listener before destroying so no further callbacks reach this adapter.
        nativeAd.setListener(null)
        nativeAd.destroyAd()

        // Dropping both listeners releases the caller's objects held by this adapter.
        loadListener = null
        showListener = null
    }

    /**
     * Returns whatever renderSafely produces, either a success carrying the bound view or a show
     * error.
     */
    override suspend fun render(
        view: NativeView,
        requestedNativeComponent: String?
    ) = run {
        CaldeDexLogger.info(Category.melveLixCategory()) { renderLogMessage() }
        renderSafely(view)
    }

    override fun load() {
        CaldeDexLogger.info(Category.melveLixCategory()) { loadLogMessage() }
        nativeAd.loadAd()
    }

    //region Native rendering.
    private fun renderSafely(view: NativeView) = try {
        renderView(view)
    } catch (e: Exception) {
        CaldeDexLogger.error(Category.melveLixCategory()) { renderFailureLogMessage(e) }
        error(AdapterShowError.ShowFailed(100600))
    }

    /**
     * Order matters: old ad views are emptied first, assets are bound onto the layout before
     * registerNativeAdViews sees it, and container is updated only after registration succeeds.
     */
    private fun renderView(view: NativeView): Either.Success<AdapterShowError, NativeAdapterView> {
        clearPreviousRender()
        val layout = view.asNativeAppLovinAdLayout()
        val components = bindAdAssets(nativeAd, layout, view)
        layout.registerNativeAdViews(nativeAd)
        container = layout
        return Either.Success(NativeAdapterView(layout, components))
    }

    /**
     * Creates a new layout on every render and makes the NativeView root its child; if that root
     * already has a parent, Android's addView throws and renderSafely reports the failure.
     */
    private fun NativeView.asNativeAppLovinAdLayout(): NativeAdLayout {
        val layout = NativeAdLayout(context)
        layout.addView(root)
        return layout
    }

    /**
     * Each text or icon asset the ad provides is copied into the matching NativeView field, handed
     * to the layout and recorded in the returned set; assets the ad lacks leave both the view and
     * the set untouched.
     */
    private fun bindAdAssets(
        ad: LevelPlayNativeAd,
        layout: NativeAdLayout,
        view: NativeView
    ): MutableSet<NativeComponent> {
        val components = mutableSetOf<NativeComponent>()

        val title = ad.title
        if (title != null) {
            components.add(NativeComponent.TITLE_LABEL)
            view.title?.text = title
            layout.titleView = view.title
        }

        val description = ad.body
        if (description != null) {
            components.add(NativeComponent.BODY_LABEL)
            view.body?.text = description
            layout.bodyView = view.body
        }

        val advertiserName = ad.advertiser
        if (advertiserName != null) {
            components.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.text = advertiserName
            layout.advertiserView = view.advertiser
        }

        val appIcon = ad.icon
        if (appIcon != null) {
            components.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.setImageDrawable(appIcon.drawable)
            layout.iconView = view.icon
        }

        val callToAction = ad.callToAction
        if (callToAction != null) {
            components.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.text = callToAction
            layout.callToActionView = view.callToAction
        }

        // The media slot is filled whenever the NativeView has a media container: it is emptied
        // first so repeated renders do not stack media views, then a new LevelPlayMediaView is
        // inserted and given to the layout.
        view.media?.let { container ->
            components.add(NativeComponent.MEDIA_VIEW)
            val mediaView = LevelPlayMediaView(context)
            container.removeAllViews()
            container.addView(mediaView)
            layout.mediaView = mediaView
        }
        return components
    }

    /**
     * Does nothing while the ad has no view binder; otherwise it empties the binder's network ad
     * view and media view before a new layout is bound.
     */
    private fun clearPreviousRender() {
        nativeAd.nativeAdViewBinder?.let { binder ->
            CaldeDexLogger.debug(Category.melveLixCategory()) { clearRenderLogMessage() }

            binder.networkNativeAdView?.removeAllViews()
            binder.nativeAdViewHolder.mediaView?.removeAllViews()
        }
    }

    /**
     * Every message passes through format, giving lines such as "Native { adapterId: 3f2a9c1b
     * adSpace: home } - Render view"; the adSpace part is left out when it is null.
     */
    private fun renderFailureLogMessage(e: Exception) =
        "Render view failed: Exception: ${e.javaClass.simpleName} | message ${e.message}".format()

    private fun renderLogMessage() =
        "Render view".format()

    private fun clearRenderLogMessage() =
        "Clear previous render ad".format()
    //endregion

    //region Native creation and initialization.
    private fun createNativeAd(): LevelPlayNativeAd =
        LevelPlayNativeAd.Builder()
            .apply {
                // A placement name is only applied when the load params carry an adSpace.
                loadParams.adSpace?.let { withPlacementName(it) }
                // The listener is an inner class, so its callbacks write this adapter's ready flag
                // and read its current listeners.
                withListener(NativeAdListener())
            }
            .build()

    private fun loadLogMessage() =
        "Load".format()
    //endregion

    //region Log message
    private fun destroyLogMessage() =
        "Destroy".format()
    //endregion

    private fun String.format() = "Native { adapterId: $adapterId ${loadParams.adSpace?.let { "adSpace: $it" } ?: ""} } - $this"

    /**
     * Translates LevelPlay callbacks into the mediation listener calls and keeps ready in step
     * with the load outcome.
     */
    private inner class NativeAdListener : LevelPlayNativeAdListener {
        override fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            CaldeDexLogger.debug(Category.melveLixCategory()) { clickLogMessage() }
            showListener?.onClicked()
        }

        override fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            CaldeDexLogger.info(Category.melveLixCategory()) { impressionLogMessage(adInfo) }
            // Sends impression info when AdInfo converts to it, and falls back to the no-argument
            // impression call when AdInfo or the conversion result is null.
            adInfo?.toAdapterImpressionInfo()?.let { showListener?.onNetworkImpression(it) }
                ?: showListener?.onNetworkImpression()
        }

        override fun onAdLoadFailed(ad: LevelPlayNativeAd?, ironSourceError: IronSourceError?) {
            CaldeDexLogger.info(Category.melveLixCategory()) { loadFailLogMessage(ironSourceError) }
            ready = false
            // A missing IronSourceError is reported as code -1 with the message "Unknown error".
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError?.errorCode ?: -1,
                    ironSourceError?.errorMessage ?: "Unknown error"
                )
            )
        }

        override fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            CaldeDexLogger.info(Category.melveLixCategory()) { loadedLogMessage(adInfo, ad) }
            handleLoadResult(adInfo)
        }

        /**
         * Three outcomes: null AdInfo counts as loaded with no details; AdInfo flagged invalid
         * becomes a load failure with code 100301; otherwise the load succeeds, reporting the ad
         * network as subNetwork and the eCPM as extras.
         */
        private fun handleLoadResult(adInfo: AdInfo?) {
            if (adInfo != null) {
                if (adInfo.isInvalid()) {
                    CaldeDexLogger.error(Category.melveLixCategory()) { invalidAdLogMessage(adInfo) }
                    ready = false
                    loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, INVALID_AD))
                    return
                }else {
                    ready = true
                    loadListener?.onLoaded(
                        AdapterLoadInfo(
                            subNetwork = adInfo.adNetwork,
                            extras = adInfo.getEcpm().toExtrasMap()
                        )
                    )
                }
            }else {
                ready = true
                loadListener?.onLoaded()
            }

        }

        private fun clickLogMessage() =
            "Clicked".format()

        private fun impressionLogMessage(adInfo: AdInfo?) =
            "Impression { ad_info: $adInfo".format()

        private fun loadFailLogMessage(ironSourceError: IronSourceError?) =
            "Fail to load. { code: ${ironSourceError?.errorCode}, Message: ${ironSourceError?.errorMessage} }".format()

        private fun loadedLogMessage(adInfo: AdInfo?, ad: LevelPlayNativeAd?) =
            "Loaded { ad_info: $adInfo, native_ad: ${ad?.x3mDescription()}".format()

        private fun invalidAdLogMessage(adInfo: AdInfo?) =
            "onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo".format()
    }

    companion object {
        /**
         * Reason text attached to the load failure sent when a loaded ad's AdInfo is invalid.
         */
        private const val INVALID_AD = "invalid_ad"
    }
}
