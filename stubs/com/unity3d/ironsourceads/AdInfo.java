// Stand-in for the details of an ad that ironSource Ads' bidding loaders loaded: its own id and its instance.
package com.unity3d.ironsourceads;

import java.util.UUID;

public final class AdInfo {
    private final String adId = UUID.randomUUID().toString();
    private final String instanceId;

    public AdInfo(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public String toString() {
        return "AdInfo(adId=" + adId + ", instanceId=" + instanceId + ")";
    }
}
