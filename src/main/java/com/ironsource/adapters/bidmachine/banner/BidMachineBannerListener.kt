/*
 * Forwards BidMachine banner callbacks to the ironSource BannerAdListener, logging each through
 * IronLog. The layout params given at construction go with every successful load, and an
 * impression is reported to the listener as onAdOpened.
 */
package com.ironsource.adapters.bidmachine.banner

import android.widget.FrameLayout

import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.logger.IronLog

import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

internal class BidMachineBannerListener(private val listener: BannerAdListener, private val layoutParams: FrameLayout.LayoutParams) : BannerListener {
    /**
     * The creative id from the auction result travels as extra params, so an id of "c1" gives the
     * map creativeId to c1. A null auction result, a null id or an empty string all use the
     * overload without extras.
     */
    override fun onAdLoaded(ad: BannerView) {

        val creativeId = ad.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose(String.format("creativeId = %s", creativeId ?: ""))

        if (!creativeId.isNullOrEmpty()) {
            val extraParams = mapOf("creativeId" to creativeId)
            listener.onAdLoadSuccess(ad, layoutParams, extraParams)
        } else {
            listener.onAdLoadSuccess(ad, layoutParams)
        }
    }

    /**
     * BidMachineAdapter derives the load error type from the whole BMError, while the numeric code
     * is forwarded as is.
     */
    override fun onAdLoadFailed(ad: BannerView, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s", error.code, error.g()))
        val errorType = BidMachineAdapter.getLoadErrorType(error)
        listener.onAdLoadFailed(errorType, error.code, error.g())
    }
    override fun onAdShowFailed(ad: BannerView, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s", error.code, error.g()))
    }
    override fun onAdImpression(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }
    override fun onAdExpired(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
