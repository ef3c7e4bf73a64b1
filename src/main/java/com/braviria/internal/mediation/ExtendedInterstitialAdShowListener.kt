package com.braviria.internal.mediation

import com.braviria.InternalAPI
import com.braviria.ads.InterstitialAdShowListener

/** The show listener of a mediation adapter, told also when the ad showed, started and ended. */
@InternalAPI
interface ExtendedInterstitialAdShowListener : InterstitialAdShowListener {
    fun onAdShowSucceeded()
    fun onAdStarted()
    fun onAdEnded()
}
