// Stand-in for the AppLovin SDK's internal ad (com.applovin.impl.sdk.ad.AppLovinAdImpl): the ad server's full answer.
package com.applovin.impl.sdk.ad;

import org.json.JSONObject;

public class AppLovinAdImpl {
    private final JSONObject originalFullResponse;

    public AppLovinAdImpl(JSONObject originalFullResponse) {
        this.originalFullResponse = originalFullResponse;
    }

    public JSONObject getOriginalFullResponse() { return originalFullResponse; }
}
