// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk), whose servers can't be reached: one
// instance a process; it starts when asked, its debuggers are plain screens it notes as shown, and its ad service
// loads the legacy SDK's zone ads.
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private static volatile Activity currentActivity;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinEventService eventService = new AppLovinEventService();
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
        if (instance == null) {
            instance = new AppLovinSdk();
            if (context.getApplicationContext() instanceof Application) ((Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(new ActivityTracker());
            if (context instanceof Activity) currentActivity = (Activity) context;
        }
        return instance;
    }

    /** The app's activity last resumed, which app-open ads show over. */
    public static Activity currentActivity() { return currentActivity; }

    public AppLovinEventService getEventService() { return eventService; }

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

    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    public void showCreativeDebugger() { shownDebugger = settings.isCreativeDebuggerEnabled() ? "creative" : null; }
    public AppLovinAdService getAdService() { return adService; }
}
