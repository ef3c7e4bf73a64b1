// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk), whose servers can't be reached: one
// instance a process; it starts when asked, its debuggers are plain screens it notes as shown, and its ad service
// loads the legacy SDK's zone ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;
    private String sdkKey;
    /** The debugger last shown ("mediation" or "creative"), or null. */
    public String shownDebugger;
    private final AppLovinAdService adService = new AppLovinAdService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public boolean isInitialized() { return initialized; }

    /** Starts with the SDK key; an empty key fails to start. The listener is told on the main thread. */
    public void initialize(String sdkKey, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.sdkKey = sdkKey;
            initialized = sdkKey != null && !sdkKey.isEmpty();
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() { shownDebugger = "mediation"; }

    public void showCreativeDebugger() { shownDebugger = settings.isCreativeDebuggerEnabled() ? "creative" : null; }
    public AppLovinAdService getAdService() { return adService; }
}
