// Stand-in for AppLovin MAX's app-open ad (com.applovin.mediation.ads.MaxAppOpenAd): loads like the interstitial and
// shows over the app's current activity.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd extends MaxInterstitialAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        showAd((String) null);
    }

    public void showAd(String placement) {
        showAd(placement, AppLovinSdk.currentActivity());
    }
}
