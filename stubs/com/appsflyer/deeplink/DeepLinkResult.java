// Stand-in for the AppsFlyer client's deep-link result: the deep link's values, or the error.
package com.appsflyer.deeplink;

import java.util.Map;

public class DeepLinkResult {
    private final Map<String, Object> deepLink;
    private final String error;

    public DeepLinkResult(Map<String, Object> deepLink, String error) {
        this.deepLink = deepLink;
        this.error = error;
    }

    public Map<String, Object> getDeepLink() {
        return deepLink;
    }

    public String getError() {
        return error;
    }
}
