/*
 * Forwards ad events to a BannerAdListener, passing along the banner view that viewProvider
 * returns at the moment each event arrives. Each forwarded callback goes through HashUtils.post
 * instead of being called directly. Load, show-succeeded, started and ended events are ignored.
 */
package com.braviria.internal

import com.braviria.ads.BraviriaBannerView
import com.braviria.ads.AptError
import com.braviria.ads.BannerAdListener

internal class BannerAdListenerAdapter (
    private val viewProvider: () -> BraviriaBannerView?,
    private val listener: BannerAdListener
 ): AdEventListener {

    override fun onAdShowSucceeded() {
        // Not applicable
    }

    override fun onAdLoaded() {
        // Not applicable
    }

    override fun onAdDisplayed() {
        // The view is read when the event arrives, not captured earlier. If the provider returns
        // null by then, the event is dropped and the listener gets no callback.
        viewProvider()?.let { view -> HashUtils.post { listener.onAdDisplayed(view) } }
    }

    override fun onAdHidden() {
        viewProvider()?.let { view -> HashUtils.post { listener.onAdHidden(view) } }
    }

    override fun onAdClicked() {
        viewProvider()?.let { view -> HashUtils.post { listener.onAdClicked(view) } }
    }

    override fun onAdDisplayFailed(error: AptError) {
        viewProvider()?.let { view -> HashUtils.post { listener.onAdDisplayFailed(view, error) } }
    }

    override fun onAdStarted() {
        // Not applicable
    }

    override fun onAdEnded() {
        // Not applicable
    }

    override fun onAdLeftApplication() {
        viewProvider()?.let { view -> HashUtils.post { listener.onAdLeftApplication(view) } }
    }
}
