/*
 * Bridges AppLovin's load, click, display, playback and reward callbacks for one rewarded ad to
 * the ironSource RewardedVideoAdListener, logging each through IronLog. Load results also update
 * the owning AppLovinRewardedAdapter, reached through a weak reference, by storing the received ad
 * and setting its availability flag. The reward is granted from playback-end data. AppLovin's
 * reward-validation callbacks only log.
 */
package com.ironsource.adapters.applovin.rewarded

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog

import java.lang.ref.WeakReference

/**
 * The adapter is held weakly, so if it has been collected the adapter-state updates below are
 * skipped while the mediation listener is still notified.
 */
internal class AppLovinRewardedListener(private val listener: RewardedVideoAdListener,
                                        private val adapter: WeakReference<AppLovinRewardedAdapter>) :
    AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener,
    AppLovinAdRewardListener {

    override fun adClicked(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    /**
     * The ad and its availability are stored on the adapter before onAdLoadSuccess, so that state
     * is in place by the time the mediation layer learns of the load.
     */
    override fun adReceived(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        adapter.get()?.setLoadedAppLovinAd(appLovinAd)
        adapter.get()?.setRewardedAdAvailability(true)
        listener.onAdLoadSuccess()
    }

    /**
     * AppLovinAdapter helpers turn the AppLovin code into a message and a load error type.
     * Availability is cleared before the failure is reported, and the raw code is passed on
     * unchanged.
     */
    override fun failedToReceiveAd(errorCode: Int) {
        val errorMessage = AppLovinAdapter.getErrorString(errorCode)
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", errorCode, errorMessage))

        adapter.get()?.setRewardedAdAvailability(false)
        listener.onAdLoadFailed(AppLovinAdapter.getLoadErrorType(errorCode), errorCode, errorMessage)
    }

    override fun userRewardVerified(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun userOverQuota(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, response: MutableMap<String, String>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun validationRequestFailed(appLovinAd: AppLovinAd, responseCode: Int) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }


    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdStarted()
    }

    /**
     * onAdEnded is sent on every playback end, and onAdRewarded follows only when fullyWatched is
     * true. A video stopped at percentViewed 0.6 with fullyWatched false ends without a reward,
     * and percentViewed itself is not read.
     */
    override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdEnded()
        if(fullyWatched)listener.onAdRewarded()
    }

}
