/*
 * Shows ironSource demand-only banners for one instance id. load creates an
 * ISDemandOnlyBannerLayout sized from BannerSize, exposes it as view, attaches the listener and
 * starts the load. The listener forwards load results to loadListener, and show and click events
 * to showListener. A companion set shared by all adapters stops two adapters from loading the same
 * instance id at once, and destroy releases an id only if this adapter claimed it.
 */
package com.drabenex.caldedex.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var view: View? = null
    var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    var networkImpressionAware: Boolean = false

    private var demandOnlyLayout: ISDemandOnlyBannerLayout? = null
    private var loadStarted = false

    /**
     * Phone and Mrec map to ironSource's fixed sizes, Tablet is built from its own width and
     * height, and every other size falls back to the standard banner.
     */
    private fun toIronSourceSize(bannerSize: BannerSize) = when (bannerSize) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Tablet -> ISBannerSize(bannerSize.width, bannerSize.height)
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }

    override fun destroy() {
        CaldeDexLogger.info(Category.ironSource) { "onDestroy" }
        // loadStarted guards the release. An adapter rejected with ALREADY_LOADED never set it, so
        // destroying that adapter leaves the other adapter's id claimed.
        if (loadStarted) {
            loadedBannerIds.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }
        loadStarted = false
        // Detaching the listener and dropping the layout stop this adapter from holding or
        // forwarding anything from that layout.
        demandOnlyLayout?.removeBannerListener()
        demandOnlyLayout = null
    }

    override fun load() {
        CaldeDexLogger.debug(Category.ironSource) { "onLoad" }
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
        } else if (loadedBannerIds.contains(loadParams.instanceId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        } else {
            loadStarted = true
            loadedBannerIds.add(loadParams.instanceId)

            demandOnlyLayout = IronSource.createBannerForDemandOnly(activity, toIronSourceSize(bannerSize))
            // The listener is attached before loadISDemandOnlyBanner starts, so the load result
            // reaches it.
            demandOnlyLayout?.setBannerDemandOnlyListener(demandOnlyListener)
            view = demandOnlyLayout

            IronSource.loadISDemandOnlyBanner(activity, demandOnlyLayout, loadParams.instanceId)
        }
    }

    private val demandOnlyListener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdShown(instanceId: String?) {
            showListener?.onShowed()
        }

        override fun onBannerAdClicked(instanceId: String?) {
            CaldeDexLogger.debug(Category.ironSource) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
            CaldeDexLogger.info(Category.ironSource) { "onBannerAdLeftApplication" }
        }

        override fun onBannerAdLoaded(instanceId: String?) {
            CaldeDexLogger.info(Category.ironSource) { "onLoad" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onBannerAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
            CaldeDexLogger.info(Category.ironSource) { "onFailedToLoad ${ironSourceError?.errorCode}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError?.errorCode,
                    reason = ironSourceError?.errorMessage
                )
            )
        }
    }

    companion object {
        // Instance ids that already have a demand-only banner in use, shared by all adapters.
        private val loadedBannerIds = HashSet<String>()
    }
}
