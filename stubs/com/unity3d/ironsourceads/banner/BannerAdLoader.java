// Stand-in for ironSource Ads' bidding banner loader (com.unity3d.ironsourceads.banner): the request's instance loads
// through IronSourceAds (a banner view, or no fill as a test sets it); a request without a bid payload gets no ad.
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;

public final class BannerAdLoader {
    private BannerAdLoader() {}

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        IronSourceAds.post(() -> {
            IronSourceError error = request.loadError();
            if (error != null) listener.onBannerAdLoadFailed(error);
            else listener.onBannerAdLoaded(new BannerAdView(request));
        });
    }
}
