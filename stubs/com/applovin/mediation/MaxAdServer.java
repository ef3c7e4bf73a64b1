// Stand-in for the AppLovin MAX ad server, which can't be reached: it answers each ad unit's load with the fill
// (network name, revenue and the creative's HTML) or the no-fill that a test sets, and shows a loaded ad on the SDK's
// fullscreen screen (AppLovinFullscreenActivity), calling the listeners in MAX's order: displayed and revenue paid
// once the screen is up, (rewarded: user rewarded,) hidden once it is closed. Everything runs on the main thread.
package com.applovin.mediation;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.ad.AppLovinAdImpl;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MaxAdServer {
    public static final String EXTRA_AD_UNIT = "ad_unit_id";
    private static final Map<String, MaxAd> fills = new ConcurrentHashMap<>();
    private static final Map<String, String> creatives = new ConcurrentHashMap<>();
    private static final Map<String, Showing> showings = new ConcurrentHashMap<>();

    private MaxAdServer() {
    }

    /** Loads of the ad unit fill with an ad of that network and revenue (US dollars an impression). */
    public static void fill(String adUnitId, String networkName, double revenue) {
        fill(adUnitId, networkName, revenue, "<html><body>ad</body></html>");
    }

    /** The same, the ad's creative being that HTML. */
    public static void fill(String adUnitId, String networkName, double revenue, String html) {
        fills.put(adUnitId, new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, revenue, networkName, "creative-" + adUnitId));
        creatives.put(adUnitId, html);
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

    /** Starts the fullscreen screen of a loaded ad over the activity. */
    public static void show(MaxAd ad, Activity activity, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing()) {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-23, "Activity is finishing"));
                return;
            }
            showings.put(ad.getAdUnitId(), new Showing(ad, listener, revenueListener));
            activity.startActivity(new Intent(activity, AppLovinFullscreenActivity.class).putExtra(EXTRA_AD_UNIT, ad.getAdUnitId()));
        });
    }

    /** The ad unit's ad that the fullscreen screen shows. */
    public static Showing showing(String adUnitId) {
        return showings.get(adUnitId);
    }

    /** One show of an ad: its creative, and the listeners the screen tells. */
    public static final class Showing {
        private final MaxAd ad;
        private final MaxAdListener listener;
        private final MaxAdRevenueListener revenueListener;
        private boolean displayed;

        Showing(MaxAd ad, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
            this.ad = ad;
            this.listener = listener;
            this.revenueListener = revenueListener;
        }

        public AppLovinAdImpl creative() {
            return new AppLovinAdImpl(new JSONObject(Map.of("ad_unit_id", ad.getAdUnitId(), "network", ad.getNetworkName())),
                    creatives.get(ad.getAdUnitId()));
        }

        /** Told once, as the screen first comes up. */
        public void displayed() {
            if (displayed) return;
            displayed = true;
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }

        public void hidden() {
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward(1));
            if (listener != null) listener.onAdHidden(ad);
        }
    }
}
