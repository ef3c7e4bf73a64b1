// Stand-in for Unity LevelPlay's rewarded ad listener: the interstitial's callbacks and the reward.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public interface LevelPlayRewardedAdListener extends LevelPlayInterstitialAdListener {
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
