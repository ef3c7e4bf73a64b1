// Stand-in for Unity LevelPlay's rewarded ad of one ad unit (with its config's bid floor); it loads and shows as
// StandInFullscreenAd says, the reward before the close.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.StandInFullscreenAd;

public final class LevelPlayRewardedAd extends StandInFullscreenAd {
    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "rewarded_video");
    }

    public void setListener(LevelPlayRewardedAdListener listener) { listen(listener); }

    /** The ad's config: its bid floor, which the stand-in's ads, filled or not as a test sets, don't use. */
    public static final class Config {
        public static final class Builder {
            public Builder setBidFloor(double bidFloor) { return this; }
            public Config build() { return new Config(); }
        }
    }
}
