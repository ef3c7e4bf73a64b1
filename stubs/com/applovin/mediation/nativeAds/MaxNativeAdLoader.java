// Stand-in for AppLovin MAX's native ad loader (com.applovin.mediation.nativeAds.MaxNativeAdLoader): it loads from
// MaxAdServer, the ad server's stand-in, and hands over the ad in MAX's template view; its revenue is paid once that
// view is first on screen.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdServer;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The extra parameters set, which the ad server stand-in doesn't read. */
    final Map<String, String> parameters = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    public void setExtraParameter(String key, String value) { parameters.put(key, value); }

    public void loadAd() {
        MaxAdServer.load(adUnitId, MaxAdFormat.NATIVE, new MaxAdListener() {
            @Override public void onAdLoaded(MaxAd ad) {
                // The template shows only the filling network's name as its title; MAX's template
                // view is filled with the ad's own assets.
                MaxNativeAdView view = new MaxNativeAdView(ad.getNetworkName(), context);
                view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                    @Override public void onViewAttachedToWindow(android.view.View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                    }
                    @Override public void onViewDetachedFromWindow(android.view.View v) { }
                });
                if (listener != null) listener.onNativeAdLoaded(view, ad);
            }
            @Override public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, error);
            }
            @Override public void onAdDisplayed(MaxAd ad) { }
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
            // No click is ever reported in this stub, so onNativeAdClicked is never called; MAX
            // tells the native listener when the user clicks the ad.
            @Override public void onAdClicked(MaxAd ad) { }
            @Override public void onAdHidden(MaxAd ad) { }
        }, ad -> { });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
