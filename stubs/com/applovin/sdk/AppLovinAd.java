// Stand-in for the legacy AppLovin SDK's ad (com.applovin.sdk.AppLovinAd): a zone's loaded ad. How its show plays,
// the share of its video the user views and whether the server verifies its reward, is what a test set.
package com.applovin.sdk;

public final class AppLovinAd {
    /** The share of the video the next shows play, in percent. */
    public static volatile double percentViewed = 100;
    /** Whether the server verifies the reward of the next shows. */
    public static volatile boolean rewardVerified = true;

    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() { return zoneId; }

    public String getType() { return "REGULAR"; }
}
