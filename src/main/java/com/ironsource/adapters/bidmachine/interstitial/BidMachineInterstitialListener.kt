/*
 * Forwards BidMachine interstitial callbacks to the ironSource InterstitialAdListener, logging
 * each through IronLog. A successful load carries the creative id as extra params when there is
 * one, and load and show failures pass the BMError code along. Impression is reported as
 * onAdOpened and closing as onAdClosed.
 */
package com.ironsource.adapters.bidmachine.interstitial

import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

internal class BidMachineInterstitialListener(private val listener: InterstitialAdListener) : InterstitialListener {

    /**
     * A null auction result, a null creative id and an empty one all fall back to onAdLoadSuccess
     * with no arguments. A non-empty id such as "c1" is sent as the single entry creativeId to c1.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val creativeId = interstitialAd.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId ?: ""))

        if (!creativeId.isNullOrEmpty()) {
            val extraParams = mapOf("creativeId" to creativeId)
            listener.onAdLoadSuccess(extraParams)
        } else {
            listener.onAdLoadSuccess()
        }
    }

    override fun onAdLoadFailed(interstitialAd: InterstitialAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", error.code, error.g()))
        val errorType = BidMachineAdapter.getLoadErrorType(error)
        listener.onAdLoadFailed(errorType, error.code, error.g())
    }

    /**
     * Show failures carry no error type, only the code and the same second BMError value that is
     * written to the log.
     */
    override fun onAdShowFailed(interstitialAd: InterstitialAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s", error.code, error.g()))
        listener.onAdShowFailed(error.code, error.g())
    }

    override fun onAdImpression(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Expiry is only logged, and the listener is not told.
     */
    override fun onAdExpired(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    /**
     * The finished flag is not forwarded, so onAdClosed is sent whether or not the ad ran to its
     * end.
     */
    override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
