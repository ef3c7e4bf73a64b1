// Stand-in for ironSource Ads' entry point (com.unity3d.ironsourceads.IronSourceAds), the ad network's SDK, whose
// servers can't be reached here. It starts when asked (an app key is needed), keeps the consent and metadata it is
// given, and answers each load of an instance from here: an ad, or no fill for the instances a test names in noFill.
// Its callbacks come on the main thread after the call, as the SDK's do. The demand-only API
// (com.ironsource.mediationsdk.IronSource) and the bidding loaders of this package load through it.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED }

    /** The codes this stand-in fails with. */
    public static final int ERROR_NOT_STARTED = 1;
    public static final int ERROR_NO_FILL = 2;
    public static final int ERROR_NOT_READY = 3;
    public static final int ERROR_NO_APP_KEY = 4;

    /** The instances that get no ad, as a test sets them; the others fill. */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    /** The metadata the app set (consent flags), by key. */
    public static final Map<String, String> metaData = new ConcurrentHashMap<>();
    private static volatile Boolean consent;
    /** The app key of the start, and the session it began; null until a start succeeded. */
    private static volatile String appKey;
    private static volatile String session;

    private IronSourceAds() {}

    public static void init(Context context, InitRequest request, InitListener listener) {
        post(() -> {
            String key = request.getAppKey();
            if (key == null || key.trim().isEmpty()) {
                listener.onInitFailed(new IronSourceError(ERROR_NO_APP_KEY, "missing app key"));
                return;
            }
            appKey = key;
            session = UUID.randomUUID().toString();
            listener.onInitSuccess();
        });
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /** The token the server bids with for this device: the started app and session, with the consent given; null before a start. */
    public static String biddingToken() {
        String key = appKey;
        return key == null ? null : key + ":" + session + ":consent=" + consent;
    }

    /** Why a load of the instance gets no ad, or null when it fills. */
    public static IronSourceError loadError(String instanceId) {
        if (appKey == null) return new IronSourceError(ERROR_NOT_STARTED, "the SDK was not started");
        if (noFill.contains(instanceId)) return new IronSourceError(ERROR_NO_FILL, "no fill");
        return null;
    }

    /** Runs the callback on the main thread after the caller's call returns. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
