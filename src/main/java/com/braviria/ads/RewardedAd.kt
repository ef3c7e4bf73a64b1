package com.braviria.ads

import android.app.Activity
import com.braviria.internal.AdLoadCallback
import com.braviria.internal.RewardedAdImpl

/** A full-screen ad that rewards the user who watched it to its end. */
interface RewardedAd {
    var onAdShowListener: RewardedAdShowListener?

    /** Loads the ad; the callback gets null, or the error. */
    fun load(request: AdRequest, callback: AdLoadCallback)

    fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun create(): RewardedAd = RewardedAdImpl()
    }
}

interface RewardedAdShowListener {
    fun onAdDisplayed(ad: RewardedAd)
    fun onAdDisplayFailed(ad: RewardedAd, error: AptError)
    fun onAdClicked(ad: RewardedAd)
    fun onAdHidden(ad: RewardedAd)
    fun onUserRewarded(ad: RewardedAd)
}
