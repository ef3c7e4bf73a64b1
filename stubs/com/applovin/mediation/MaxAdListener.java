// Stand-in for AppLovin MAX's fullscreen ad listener (com.applovin.mediation.MaxAdListener).
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);
    void onAdLoadFailed(String adUnitId, MaxError error);
    void onAdDisplayed(MaxAd ad);
    void onAdDisplayFailed(MaxAd ad, MaxError error);
    void onAdClicked(MaxAd ad);
    void onAdHidden(MaxAd ad);
}
