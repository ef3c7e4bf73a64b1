// Stand-in for ironSource Ads' bidding interstitial loader (com.unity3d.ironsourceads.interstitial): the request's instance loads
// through IronSourceAds (an ad, or no fill as a test sets it); a request without a bid payload gets no ad.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;

public final class InterstitialAdLoader {
    private InterstitialAdLoader() {}

    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        IronSourceAds.post(() -> {
            IronSourceError error = request.loadError();
            if (error != null) listener.onInterstitialAdLoadFailed(error);
            else listener.onInterstitialAdLoaded(new InterstitialAd(request.getInstanceId()));
        });
    }
}
