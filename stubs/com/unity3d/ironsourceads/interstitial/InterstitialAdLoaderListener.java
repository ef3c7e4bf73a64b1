// Stand-in for ironSource Ads' bidding interstitial load listener (com.unity3d.ironsourceads.interstitial).
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdLoaderListener {
    void onInterstitialAdLoaded(InterstitialAd ad);

    void onInterstitialAdLoadFailed(IronSourceError error);
}
