// Stand-in for the AppLovin SDK's settings (com.applovin.sdk.AppLovinSdkSettings): the ones the adapters set.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled;
    private boolean verboseLogging;
    private String userIdentifier;

    public boolean isCreativeDebuggerEnabled() { return creativeDebuggerEnabled; }
    public void setCreativeDebuggerEnabled(boolean enabled) { creativeDebuggerEnabled = enabled; }
    /**
     * Only stored here; unlike the SDK's setting, it adds no logging.
     */
    public void setVerboseLogging(boolean verbose) { verboseLogging = verbose; }
    public void setUserIdentifier(String userId) { userIdentifier = userId; }
    public String getUserIdentifier() { return userIdentifier; }
}
