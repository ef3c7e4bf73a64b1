// Stand-in for ironSource Ads' bidding banner view listener (com.unity3d.ironsourceads.banner).
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdShown(BannerAdView bannerAdView);

    void onBannerAdClicked(BannerAdView bannerAdView);
}
