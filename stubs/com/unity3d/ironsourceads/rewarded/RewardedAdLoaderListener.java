// Stand-in for ironSource Ads' bidding rewarded load listener (com.unity3d.ironsourceads.rewarded).
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdLoaderListener {
    void onRewardedAdLoaded(RewardedAd ad);

    void onRewardedAdLoadFailed(IronSourceError error);
}
