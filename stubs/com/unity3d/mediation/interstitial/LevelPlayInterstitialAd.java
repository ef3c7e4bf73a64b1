// Stand-in for Unity LevelPlay's interstitial ad of one ad unit (with its config's bid floor); it loads and shows as
// StandInFullscreenAd says.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.StandInFullscreenAd;

public final class LevelPlayInterstitialAd extends StandInFullscreenAd {
    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        super(adUnitId, "interstitial");
    }

    public void setListener(LevelPlayInterstitialAdListener listener) { listen(listener); }

    /** The ad's config: its bid floor, which the stand-in's ads, filled or not as a test sets, don't use. */
    public static final class Config {
        public static final class Builder {
            public Builder setBidFloor(double bidFloor) { return this; }
            public Config build() { return new Config(); }
        }
    }
}
