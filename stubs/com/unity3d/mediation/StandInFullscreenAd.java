// Stand-in helper, no LevelPlay class: a LevelPlay stand-in interstitial or rewarded ad. Its show calls the listener
// as LevelPlay does: displayed, the impression, the reward (rewarded only), closed.
package com.unity3d.mediation;

import android.app.Activity;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

public abstract class StandInFullscreenAd extends StandInAd {
    private volatile LevelPlayInterstitialAdListener listener;

    protected StandInFullscreenAd(String adUnitId, String adFormat) {
        super(adUnitId, adFormat);
    }

    protected void listen(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(info -> { if (listener != null) listener.onAdLoaded(info); },
                error -> { if (listener != null) listener.onAdLoadFailed(error); });
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlay.post(() -> {
            LevelPlayInterstitialAdListener shown = listener;
            LevelPlayAdInfo info = take();
            if (shown == null) return;
            if (info == null) {
                shown.onAdDisplayFailed(new LevelPlayAdError(adUnitId, NO_FILL, "No ads to show"), none());
                return;
            }
            shown.onAdDisplayed(info);
            impression(info);
            // A fixed reward here; LevelPlay gives the one set for the placement.
            if (shown instanceof LevelPlayRewardedAdListener) {
                ((LevelPlayRewardedAdListener) shown).onAdRewarded(new LevelPlayReward("coins", 1), info);
            }
            // Closed follows at once here, not when the user closes the ad.
            shown.onAdClosed(info);
        });
    }
}
