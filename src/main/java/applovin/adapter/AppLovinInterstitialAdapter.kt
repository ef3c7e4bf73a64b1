/*
 * Loads and shows AppLovin interstitial ads for one zone, coordinating with other adapter
 * instances through the shared companion cache. onLoad must run first: it creates the zone's entry
 * and tries to claim the zone's loading flag. The winner either reports an already queued ad or
 * asks the SDK for one, and AdLoadListener queues what arrives. onShowed takes one queued ad and
 * renders it, wiring display and click callbacks back to showListener. showAd and onDestroy
 * release the claim, but only for the instance that took it.
 */
package applovin.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.lang.ref.WeakReference
import java.util.LinkedList

class AppLovinInterstitialAdapter(application: Application, val zone: ZoneId) : InterstitialAdapter() {

    companion object {
        // Per-zone state shared by every adapter instance: a "loading" claim and the queue of received ads
        @JvmField
        val cache = MapHolder()

        private fun destroyLogMessage(adapter: AppLovinInterstitialAdapter) =
            "onDestroy zoneId: ${adapter.zone.id} wasAdded: ${adapter.wasAdded}"

        private fun loadedLogMessage(adapter: AppLovinInterstitialAdapter) =
            "onLoaded zoneId: ${adapter.zone.id}"

        private fun showLogMessage(ad: AppLovinAd) =
            "showAndRender zoneId: ${ad.zoneId} type: ${ad.type}"

        private fun wasAddedLogMessage(adapter: AppLovinInterstitialAdapter) =
            "zoneId: ${adapter.zone.id} was added"

        private fun alreadyLoadedLogMessage(adapter: AppLovinInterstitialAdapter) =
            "zoneId: ${adapter.zone.id} already loaded"

        private fun shownLogMessage(adapter: AppLovinInterstitialAdapter) =
            "onShowed zoneId: ${adapter.zone.id}"

        private fun showFailedLogMessage(adapter: AppLovinInterstitialAdapter) =
            "ShowFailed zoneId: ${adapter.zone.id} NO_LONGER_AVAILABLE"

        private fun preloadedLogMessage(adapter: AppLovinInterstitialAdapter) =
            "preloadedAds hasAd for zoneId: ${adapter.zone.id}"

        private fun loadNextLogMessage(adapter: AppLovinInterstitialAdapter) =
            "loadNextAdForZoneId: ${adapter.zone.id}"

        private fun earlyReleaseLogMessage(adapter: AppLovinInterstitialAdapter) =
            "Early release of zoneId ${adapter.zone.id}"

        private fun failedLogMessage(code: Int) =
            "failedToReceiveAd errorCode: $code"

        private fun receivedLogMessage(ad: AppLovinAd) =
            "adReceived zoneId: ${ad.zoneId}"
    }

    /**
     * Kept as a Context so loadNextAd can fetch the AppLovinSdk instance.
     */
    val context: Context = application
    /**
     * True only while this instance holds the zone's loading claim, so an adapter that lost the
     * claim never clears another adapter's flag.
     */
    var wasAdded = false

    override fun onLoad() {
        CaldeDexLogger.debug(Category.applovinTag) { loadedLogMessage(this) }
        // Only one adapter at a time may claim a zone for loading
        wasAdded = synchronized(cache) {
            // getOrPut creates the zone entry on first load; every other method reads it with !!,
            // so they rely on onLoad having run for this zone.
            val state = cache.states.getOrPut(zone.id) { ZoneAdState(LinkedList<AppLovinAd>()) }
            // Example: adapter A loads zone Z and sets loading, then adapter B's onLoad on Z sees
            // loading true, keeps wasAdded false and reports ALREADY_LOADED until A shows or is
            // destroyed.
            if (state.loading) {
                false
            } else {
                state.loading = true
                true
            }
        }
        if (wasAdded) {
            CaldeDexLogger.debug(Category.applovinTag) { wasAddedLogMessage(this) }
            loadNextAd()
        } else {
            CaldeDexLogger.debug(Category.applovinTag) { alreadyLoadedLogMessage(this) }
            // No SDK request is made on this path; the failure goes straight to loadListener.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        CaldeDexLogger.debug(Category.applovinTag) { shownLogMessage(this) }
        // poll removes the head of the queue and yields null when it is empty, and doing this
        // under the lock hands each queued ad to only one adapter.
        val ad = synchronized(cache) { cache.states[zone.id]!!.ads.poll() as AppLovinAd? }
        if (ad != null) {
            showAd(ad)
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
            CaldeDexLogger.debug(Category.applovinTag) { showFailedLogMessage(this) }
        }
    }

    override fun onDestroy() {
        CaldeDexLogger.debug(Category.applovinTag) { destroyLogMessage(this) }
        // Without this check a destroyed adapter that lost the claim would reset the winner's
        // flag; after showAd, wasAdded is already false, so the claim is not released twice.
        if (wasAdded) {
            synchronized(cache) {
                cache.states[zone.id]!!.loading = false
            }
        }
    }

    /**
     * Checks the shared queue, so it is also true when another adapter on the same zone queued the
     * ad.
     */
    override fun isReady(): Boolean = synchronized(cache) { cache.states[zone.id]!!.ads.isNotEmpty() }

    fun loadNextAd() {
        // Example: if an earlier load left an ad queued, onLoaded fires at once with no network
        // request; otherwise the result arrives later through AdLoadListener.
        val hasAd = synchronized(cache) { cache.states[zone.id]!!.ads.isNotEmpty() }
        if (hasAd) {
            loadListener?.onLoaded()
            CaldeDexLogger.debug(Category.applovinTag) { preloadedLogMessage(this) }
        } else {
            val adService = AppLovinSdk.getInstance(context).adService
            adService.loadNextAdForZoneId(zone.id, AdLoadListener())
            CaldeDexLogger.debug(Category.applovinTag) { loadNextLogMessage(this) }
        }
    }

    fun showAd(ad: AppLovinAd) {
        CaldeDexLogger.debug(Category.applovinTag) { showLogMessage(ad) }
        val displayClickListener = DisplayClickListener(this)
        // A new interstitial view is created for each show, and the ad passed in has already been
        // removed from the queue.
        with(AppLovinInterstitialAd.create()) {
            setAdDisplayListener(displayClickListener)
            setAdClickListener(displayClickListener)
            showAndRender(ad)
        }
        // Release the zone claim as soon as the ad is shown so another adapter can load it
        CaldeDexLogger.debug(Category.applovinTag) { earlyReleaseLogMessage(this) }
        if (wasAdded) {
            synchronized(cache) {
                cache.states[zone.id]!!.loading = false
            }
        }
        // Cleared after the release so a later onDestroy does not release the zone again.
        wasAdded = false
    }

    inner class AdLoadListener : AppLovinAdLoadListener {

        /**
         * The zone claim stays held after a failure and is released only by onDestroy or a show.
         */
        override fun failedToReceiveAd(code: Int) {
            CaldeDexLogger.debug(Category.applovinTag) { failedLogMessage(code) }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = code))
        }

        override fun adReceived(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.applovinTag) { receivedLogMessage(ad) }
            synchronized(cache) {
                // offer appends at the tail while onShowed polls the head, so ads are shown in
                // arrival order: if A then B arrive, the first show gets A.
                cache.states[zone.id]!!.ads.offer(ad)
            }
            loadListener?.onLoaded()
        }
    }

    class DisplayClickListener(adapter: AppLovinInterstitialAdapter) : AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        companion object {
            private fun displayedLogMessage(ad: AppLovinAd) =
                "adDisplayed zoneId: ${ad.zoneId}"

            private fun hiddenLogMessage(ad: AppLovinAd) =
                "adHidden zoneId: ${ad.zoneId}"

            private fun clickedLogMessage(ad: AppLovinAd?) =
                "adClicked zoneId: ${ad?.zoneId}"
        }

        /**
         * The weak reference keeps pending SDK callbacks from holding the adapter; once it is
         * collected, the callbacks only log.
         */
        val adapterRef = WeakReference(adapter)

        override fun adDisplayed(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.applovinTag) { displayedLogMessage(ad) }
            adapterRef.get()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.applovinTag) { hiddenLogMessage(ad) }
            adapterRef.get()?.showListener?.onDismissed()
        }

        /**
         * The ad may be null here, which is why clickedLogMessage reads zoneId with a safe call.
         */
        override fun adClicked(ad: AppLovinAd?) {
            CaldeDexLogger.debug(Category.applovinTag) { clickedLogMessage(ad) }
            adapterRef.get()?.showListener?.onClicked()
        }
    }
}
