// Stand-in for the AppLovin SDK's internal ad (com.applovin.impl.sdk.ad.AppLovinAdImpl): the ad server's full answer,
// and the creative's HTML in the field `n` where the MAX adapters' button detection reads it.
package com.applovin.impl.sdk.ad;

import org.json.JSONObject;

public class AppLovinAdImpl {
    private final JSONObject originalFullResponse;
    private final String n;

    public AppLovinAdImpl(JSONObject originalFullResponse, String html) {
        this.originalFullResponse = originalFullResponse;
        this.n = html;
    }

    public JSONObject getOriginalFullResponse() { return originalFullResponse; }
}
