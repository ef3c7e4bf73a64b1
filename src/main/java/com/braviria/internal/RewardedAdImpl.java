/*
 * A rewarded ad that reports its type as REWARDED and keeps the show listener the app sets.
 */
package com.braviria.internal;

import com.braviria.ads.RewardedAd;
import com.braviria.ads.RewardedAdShowListener;

public final class RewardedAdImpl extends BaseAd implements RewardedAd {
    public static final RewardedAdCompanion COMPANION = new RewardedAdCompanion();
    public RewardedAdShowListener onAdShowListener;
    public final AdType adType = AdType.REWARDED;

    @Override // com.braviria.internal.BaseAd
    public final AdType getAdType() {
        return this.adType;
    }

    @Override // com.braviria.ads.RewardedAd
    public final RewardedAdShowListener getOnAdShowListener() {
        return this.onAdShowListener;
    }

    @Override // com.braviria.ads.RewardedAd
    public final void setOnAdShowListener(RewardedAdShowListener rewardedAdShowListener) {
        this.onAdShowListener = rewardedAdShowListener;
        // The base class's actualListener is replaced with an adapter around the new listener, or
        // cleared when null is set, so the two always change together.
        actualListener = rewardedAdShowListener != null ? new RewardedAdListenerAdapter(this, rewardedAdShowListener) : null;
    }
}
