// Stand-in for ironSource Ads' bidding rewarded listener (com.unity3d.ironsourceads.rewarded).
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdListener {
    void onRewardedAdShown(RewardedAd ad);

    void onRewardedAdFailedToShow(RewardedAd ad, IronSourceError error);

    /**
     * Unlike the SDK, this stub never calls it.
     */
    void onRewardedAdClicked(RewardedAd ad);

    void onUserEarnedReward(RewardedAd ad);

    void onRewardedAdDismissed(RewardedAd ad);
}
