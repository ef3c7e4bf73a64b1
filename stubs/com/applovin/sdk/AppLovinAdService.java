// Stand-in for the legacy AppLovin SDK's ad service (com.applovin.sdk.AppLovinAdService), whose ad server can't be
// reached: it loads an ad for a zone on the main thread, or fails with the error code a test set for that zone.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinAdService {
    /** The zones that don't fill, with the error code their loads fail with (AppLovin's no fill is 204). */
    public static final Map<String, Integer> noFill = new ConcurrentHashMap<>();

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Integer code = noFill.get(zoneId);
            if (code != null) listener.failedToReceiveAd(code);
            else listener.adReceived(new AppLovinAd(zoneId));
        });
    }
}
