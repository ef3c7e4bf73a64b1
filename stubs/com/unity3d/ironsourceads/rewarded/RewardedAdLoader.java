// Stand-in for ironSource Ads' bidding rewarded loader (com.unity3d.ironsourceads.rewarded): the request's instance loads
// through IronSourceAds (an ad, or no fill as a test sets it); a request without a bid payload gets no ad.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;

public final class RewardedAdLoader {
    private RewardedAdLoader() {}

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        IronSourceAds.post(() -> {
            IronSourceError error = request.loadError();
            if (error != null) listener.onRewardedAdLoadFailed(error);
            else listener.onRewardedAdLoaded(new RewardedAd(request.getInstanceId()));
        });
    }
}
