// Stand-in for a loaded ironSource Ads bidding rewarded ad (com.unity3d.ironsourceads.rewarded): ready until shown
// once; a show tells its listener shown, the reward earned, then dismissed.
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.IronSourceAds;
import com.unity3d.ironsourceads.LoadedAd;

public final class RewardedAd extends LoadedAd {
    private volatile RewardedAdListener listener;

    RewardedAd(String instanceId) {
        super(instanceId);
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        IronSourceAds.post(() -> {
            RewardedAdListener heard = listener;
            if (heard == null) return;
            IronSourceError error = takeForShow();
            if (error != null) {
                heard.onRewardedAdFailedToShow(this, error);
                return;
            }
            heard.onRewardedAdShown(this);
            heard.onUserEarnedReward(this);
            heard.onRewardedAdDismissed(this);
        });
    }
}
