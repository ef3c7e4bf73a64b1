/*
 * Wraps an AppLovin incentivized interstitial as a RewardedAdapter, using a process-wide per-zone
 * registry so only one adapter at a time loads a given zone. onLoad claims the zone under a lock
 * and preloads, and the inner load listener passes the SDK result on to loadListener. onShowed
 * gives the SDK one reward/playback listener and one display/click listener, then releases the
 * zone claim at once rather than when the ad closes; onDestroy releases it if it is still held.
 * The reward reaches rewardListener only in adHidden, and only when both reward verification and
 * full playback were reported for that showing.
 */
package applovin.adapter

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.lang.ref.WeakReference
import java.util.LinkedList

class AppLovinRewardedAdapter(private val zone: ZoneId) : RewardedAdapter() {

    /**
     * Set only when this adapter won the zone claim; otherwise it stays null, so isReady returns
     * false and onShowed fails with NO_LONGER_AVAILABLE.
     */
    private var interstitial: AppLovinIncentivizedInterstitial? = null
    /**
     * True while this instance holds the zone's loading flag; onShowed and onDestroy clear the
     * flag only when this is set, so an adapter that lost the claim never releases the winner's.
     */
    private var wasAdded = false

    override fun onLoad() {
        CaldeDexLogger.debug(Category.appLovin) { loadedLogMessage(this) }
        // Only one adapter at a time may hold a zone
        wasAdded = synchronized(sharedRegistry) {
            // Check and set run in one synchronized block, so two adapters loading the same zone
            // at once cannot both see loading false: if A sets loading first, B reads true and
            // gets false.
            val info = sharedRegistry.map.getOrPut(zone.zoneId) { ZoneAdState(LinkedList()) }
            val wasAdded = !info.loading
            info.loading = true
            wasAdded
        }
        if (wasAdded) {
            CaldeDexLogger.debug(Category.appLovin) { addedLogMessage(this) }
            val interstitial = AppLovinIncentivizedInterstitial(zone.zoneId)
            interstitial.preload(AppLovinLoadListener())
            this.interstitial = interstitial
        } else {
            CaldeDexLogger.debug(Category.appLovin) { alreadyLoadedLogMessage(this) }
            // The losing adapter reports failure synchronously from onLoad and makes no SDK
            // request.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun isReady() = interstitial?.isAdReadyToDisplay ?: false

    override fun onShowed(activity: Activity) {
        CaldeDexLogger.debug(Category.appLovin) { showedLogMessage(this) }
        if (interstitial == null) {
            CaldeDexLogger.debug(Category.appLovin) { showFailedLogMessage(this) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
            return
        } else {
            // One object serves as both reward and playback listener, so its two flags describe
            // the same showing; a new one per show keeps flags from an earlier showing from
            // carrying over.
            val rewardListener = AppLovinRewardPlaybackListener()
            val displayClickListener = AppLovinDisplayClickListener(this, rewardListener)

            // Argument order is reward, playback, display, click.
            interstitial?.show(activity, rewardListener, rewardListener, displayClickListener, displayClickListener)
        }
        CaldeDexLogger.debug(Category.appLovin) { earlyReleaseLogMessage(this) }
        // The claim is dropped as soon as show is requested, so another adapter may load this zone
        // while the ad is still on screen; clearing wasAdded afterwards keeps onDestroy from
        // releasing a second time.
        if (wasAdded) {
            synchronized(sharedRegistry) {
                // The non-null assertion relies on onLoad having created the entry, which holds
                // whenever wasAdded is true.
                sharedRegistry.map[zone.zoneId]!!.loading = false
            }
        }
        wasAdded = false
    }

    override fun onDestroy() {
        CaldeDexLogger.debug(Category.appLovin) { destroyLogMessage(this) }
        // Reached with wasAdded true only if onShowed never ran, because onShowed clears it.
        if (wasAdded) {
            synchronized(sharedRegistry) {
                sharedRegistry.map[zone.zoneId]!!.loading = false
            }
        }
    }

    /**
     * Inner so it can reach the adapter's loadListener; a failure carries the SDK error code as
     * adapterCode.
     */
    private inner class AppLovinLoadListener : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.appLovin) { receivedLogMessage(ad) }
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            CaldeDexLogger.debug(Category.appLovin) { failedLogMessage(errorCode) }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
        }
    }

    /**
     * Holds the adapter weakly so a listener kept by the SDK does not keep the adapter alive; once
     * it is collected, callbacks only log.
     */
    private class AppLovinDisplayClickListener(
        rewardedAdapter: AppLovinRewardedAdapter,
        private val reward: AppLovinRewardPlaybackListener
    ) : AppLovinAdDisplayListener, AppLovinAdClickListener {
        private val owner = WeakReference(rewardedAdapter)

        override fun adDisplayed(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.appLovin) { displayedLogMessage(ad) }
            owner.get()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            CaldeDexLogger.debug(Category.appLovin) { hiddenLogMessage(ad) }
            owner.get()?.let {
                // Both flags must be set: verified but with playback ending fullyWatched false
                // gives no reward. When paid, onEarnReward comes before onDismissed.
                if (reward.rewardVerified && reward.fullyWatched) it.rewardListener?.onEarnReward()
                it.showListener?.onDismissed()
            }
        }

        override fun adClicked(ad: AppLovinAd?) {
            CaldeDexLogger.debug(Category.appLovin) { clickedLogMessage(ad) }
            owner.get()?.showListener?.onClicked()
        }

        private companion object {
            fun displayedLogMessage(ad: AppLovinAd) = "Rewarded adDisplayed zoneId: ${ad.zoneId}"
            fun hiddenLogMessage(ad: AppLovinAd) = "Rewarded adHidden zoneId: ${ad.zoneId}"
            fun clickedLogMessage(ad: AppLovinAd?) = "Rewarded adClicked zoneId: ${ad?.zoneId}"
        }
    }

    /**
     * Records the two conditions adHidden checks; the other callbacks only log.
     */
    private class AppLovinRewardPlaybackListener : AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener {
        var rewardVerified = false
        var fullyWatched = false

        override fun userOverQuota(ad: AppLovinAd?, map: Map<String, String>?) {
            CaldeDexLogger.debug(Category.appLovin) { overQuotaLogMessage(ad, map) }
        }

        override fun videoPlaybackEnded(
            ad: AppLovinAd?,
            percentWatched: Double,
            fullyWatched: Boolean
        ) {
            CaldeDexLogger.debug(Category.appLovin) { fullyWatchedLogMessage(ad, fullyWatched) }
            // Overwritten on each playback end, so the last report decides.
            this.fullyWatched = fullyWatched
        }

        override fun validationRequestFailed(ad: AppLovinAd?, code: Int) {
            CaldeDexLogger.error(Category.appLovin) { validationFailedLogMessage(code) }
        }

        override fun userRewardRejected(ad: AppLovinAd?, map: Map<String, String>?) {
            CaldeDexLogger.debug(Category.appLovin) { rewardRejectedLogMessage(ad, map) }
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
            CaldeDexLogger.debug(Category.appLovin) { playbackBeganLogMessage(ad) }
        }

        override fun userRewardVerified(ad: AppLovinAd, map: Map<String, String>) {
            CaldeDexLogger.debug(Category.appLovin) { rewardVerifiedLogMessage(ad, map) }
            // Only this callback sets the flag; a rejection or over-quota callback leaves it
            // false.
            rewardVerified = true
        }

        companion object {
            private fun overQuotaLogMessage(ad: AppLovinAd?, map: Map<*, *>?) =
                "Rewarded userOverQuota zoneId: ${ad?.zoneId} response: $map"

            private fun fullyWatchedLogMessage(ad: AppLovinAd?, fullyWatched: Boolean) =
                "Rewarded userRewardVerified zoneId: ${ad?.zoneId} fullyWatched: $fullyWatched"

            private fun rewardRejectedLogMessage(ad: AppLovinAd?, map: Map<*, *>?) =
                "Rewarded userRewardRejected zoneId: ${ad?.zoneId} response: $map"

            private fun playbackBeganLogMessage(ad: AppLovinAd?) =
                "Rewarded videoPlaybackBegan zoneId: ${ad?.zoneId}"

            private fun rewardVerifiedLogMessage(ad: AppLovinAd, map: Map<*, *>?) =
                "Rewarded userRewardVerified zoneId: ${ad.zoneId} response: $map"

            private fun validationFailedLogMessage(code: Int) =
                "Rewarded validationRequestFailed: $code"
        }
    }

    private companion object {
        /**
         * Shared by every instance of this class; each access in this file holds its lock.
         */
        val sharedRegistry = MapHolder()

        fun destroyLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded onDestroy zoneId: ${v.zone.zoneId} wasAdded: ${v.wasAdded}"

        fun loadedLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded onLoaded zoneId: ${v.zone.zoneId}"

        fun addedLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded zoneId: ${v.zone.zoneId} was added"

        fun alreadyLoadedLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded zoneId: ${v.zone.zoneId} already loaded"

        fun showedLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded onShowed zoneId: ${v.zone.zoneId}"

        fun showFailedLogMessage(v: AppLovinRewardedAdapter) =
            "Rewarded ShowFailed zoneId: ${v.zone.zoneId} NO_LONGER_AVAILABLE"

        fun earlyReleaseLogMessage(v: AppLovinRewardedAdapter) =
            "Early release of zoneId ${v.zone.zoneId}"

        fun receivedLogMessage(ad: AppLovinAd) =
            "Rewarded adReceived zoneId: ${ad.zoneId}"

        fun failedLogMessage(errorCode: Int) =
            "Rewarded failedToReceiveAd errorCode: $errorCode"
    }
}
