package com.braviria.ads

import android.app.Activity
import com.braviria.internal.AdLoadCallback
import com.braviria.internal.InterstitialAdImpl

/** A full-screen ad: loaded from the ad server, then shown in its own activity. */
interface InterstitialAd {
    var onAdShowListener: InterstitialAdShowListener?

    /** Loads the ad; the callback gets null, or the error. */
    fun load(request: AdRequest, callback: AdLoadCallback)

    fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun create(): InterstitialAd = InterstitialAdImpl()
    }
}

interface InterstitialAdShowListener {
    fun onAdDisplayed(ad: InterstitialAd)
    fun onAdDisplayFailed(ad: InterstitialAd, error: AptError)
    fun onAdClicked(ad: InterstitialAd)
    fun onAdHidden(ad: InterstitialAd)
}
