// Stand-in for Unity LevelPlay's banner view listener.
package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);

    void onAdLoadFailed(LevelPlayAdError error);

    void onAdDisplayed(LevelPlayAdInfo adInfo);

    void onAdDisplayFailed(LevelPlayAdInfo adInfo, LevelPlayAdError error);

    void onAdClicked(LevelPlayAdInfo adInfo);

    void onAdExpanded(LevelPlayAdInfo adInfo);

    void onAdCollapsed(LevelPlayAdInfo adInfo);

    void onAdLeftApplication(LevelPlayAdInfo adInfo);
}
