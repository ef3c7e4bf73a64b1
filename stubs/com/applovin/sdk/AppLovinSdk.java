// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk), whose servers can't be reached: one
// instance a process; it starts when asked, and its ad service loads the legacy SDK's zone ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinAdService adService = new AppLovinAdService();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public boolean isInitialized() { return initialized; }

    /** Starts with the SDK key; an empty key fails to start. The listener is told on the main thread. */
    public void initialize(String sdkKey, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = sdkKey != null && !sdkKey.isEmpty();
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public AppLovinAdService getAdService() { return adService; }
}
