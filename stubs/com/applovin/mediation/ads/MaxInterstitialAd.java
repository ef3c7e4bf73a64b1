// Stand-in for AppLovin MAX's interstitial (com.applovin.mediation.ads.MaxInterstitialAd): it loads from and shows
// through MaxAdServer, the ad server's stand-in.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdServer;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    /** The extra and local extra parameters set, which the ad server stand-in doesn't read. */
    final Map<String, Object> parameters = new HashMap<>();

    public MaxInterstitialAd(String adUnitId) {
        this(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() { return adUnitId; }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setExtraParameter(String key, String value) { parameters.put(key, value); }

    public void setLocalExtraParameter(String key, Object value) { parameters.put(key, value); }

    public void loadAd() {
        loaded = null;
        MaxAdServer.load(adUnitId, format, listener, ad -> loaded = ad);
    }

    public boolean isReady() { return loaded != null; }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    /** Shows the loaded ad once; the ad is used up when it shows. */
    public void showAd(String placement, Activity activity) {
        MaxAd ad = loaded;
        loaded = null;
        if (ad != null) MaxAdServer.show(ad, activity, listener, revenueListener);
    }

    public void destroy() {
        loaded = null;
        listener = null;
        revenueListener = null;
    }
}
