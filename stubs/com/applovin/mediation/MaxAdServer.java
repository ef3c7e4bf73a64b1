// Stand-in for the AppLovin MAX ad server, which can't be reached: it answers each ad unit's load with the fill
// (network name and revenue) or the no-fill that a test sets, and shows a loaded ad by calling the listeners in
// MAX's order: displayed, revenue paid, (rewarded: user rewarded,) hidden. Everything runs on the main thread.
package com.applovin.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MaxAdServer {
    private static final Map<String, MaxAd> fills = new ConcurrentHashMap<>();

    private MaxAdServer() {
    }

    /** Loads of the ad unit fill with an ad of that network and revenue (US dollars an impression). */
    public static void fill(String adUnitId, String networkName, double revenue) {
        fills.put(adUnitId, new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, revenue, networkName, "creative-" + adUnitId));
    }

    /** Loads of the ad unit find no ad (the default). */
    public static void noFill(String adUnitId) {
        fills.remove(adUnitId);
    }

    /** Answers one load of the ad unit: onLoaded with its ad, or onLoadFailed with a no-fill. */
    public static void load(String adUnitId, MaxAdFormat format, MaxAdListener listener, java.util.function.Consumer<MaxAd> onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd fill = fills.get(adUnitId);
            if (fill == null) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format, fill.getRevenue(), fill.getNetworkName(), fill.getCreativeId());
            onLoaded.accept(ad);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    /** Shows a loaded ad over the activity and closes it, calling the listeners as MAX does. */
    public static void show(MaxAd ad, Activity activity, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing()) {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-23, "Activity is finishing"));
                return;
            }
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward(1));
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
