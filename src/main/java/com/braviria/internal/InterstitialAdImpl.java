/*
 * An interstitial ad that reports its type as INTERSTITIAL and keeps the show listener the app
 * sets.
 */
package com.braviria.internal;

import com.braviria.ads.InterstitialAd;
import com.braviria.ads.InterstitialAdShowListener;

public final class InterstitialAdImpl extends BaseAd implements InterstitialAd {
    public static final InterstitialAdCompanion COMPANION = new InterstitialAdCompanion();
    public InterstitialAdShowListener onAdShowListener;
    public final AdType adType = AdType.INTERSTITIAL;

    @Override // com.braviria.internal.BaseAd
    public final AdType getAdType() {
        return this.adType;
    }

    @Override // com.braviria.ads.InterstitialAd
    public final InterstitialAdShowListener getOnAdShowListener() {
        return this.onAdShowListener;
    }

    @Override // com.braviria.ads.InterstitialAd
    public final void setOnAdShowListener(InterstitialAdShowListener interstitialAdShowListener) {
        this.onAdShowListener = interstitialAdShowListener;
        // The base class's actualListener is replaced with an adapter around the new listener, or
        // cleared when null is set, so the public listener and its adapter always change together.
        actualListener = interstitialAdShowListener != null ? new InterstitialAdListenerAdapter(this, interstitialAdShowListener) : null;
    }
}
