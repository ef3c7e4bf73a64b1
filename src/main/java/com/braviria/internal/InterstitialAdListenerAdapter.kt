/*
 * Forwards ad events to an InterstitialAdShowListener together with the ad, each through
 * HashUtils.post. Displayed, display-failed, clicked and hidden events reach every listener.
 * Show-succeeded, started and ended reach only listeners that also implement
 * ExtendedInterstitialAdShowListener. Left-application and loaded events are ignored.
 */
package com.braviria.internal

import com.braviria.ads.AptError
import com.braviria.ads.InterstitialAdShowListener
import com.braviria.internal.mediation.ExtendedInterstitialAdShowListener

internal class InterstitialAdListenerAdapter(
    private val ad: InterstitialAdImpl,
    private val listener: InterstitialAdShowListener
) : AdEventListener {

    override fun onAdLeftApplication() {
        // Not applicable
    }

    override fun onAdLoaded() {
        // Not applicable
    }

    override fun onAdDisplayed() {
        HashUtils.post { listener.onAdDisplayed(ad) }
    }

    override fun onAdDisplayFailed(error: AptError) {
        HashUtils.post { listener.onAdDisplayFailed(ad, error) }
    }

    override fun onAdShowSucceeded() {
        // The listener is a private val, so the type check smart-casts it. That lets the extended
        // callback be called inside the posted lambda; a plain listener just gets nothing.
        if (listener is ExtendedInterstitialAdShowListener) {
            HashUtils.post { listener.onAdShowSucceeded() }
        }
    }

    override fun onAdStarted() {
        if (listener is ExtendedInterstitialAdShowListener) {
            HashUtils.post { listener.onAdStarted() }
        }
    }

    override fun onAdClicked() {
        HashUtils.post { listener.onAdClicked(ad) }
    }

    override fun onAdHidden() {
        HashUtils.post { listener.onAdHidden(ad) }
    }

    override fun onAdEnded() {
        if (listener is ExtendedInterstitialAdShowListener) {
            HashUtils.post { listener.onAdEnded() }
        }
    }
}
