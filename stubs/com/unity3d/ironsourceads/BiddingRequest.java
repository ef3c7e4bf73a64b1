// Part of the ironSource Ads stand-in: what a bidding request of any format holds (an instance and the bid's
// payload), and how its load is answered.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class BiddingRequest {
    private final String instanceId;
    private final String adm;

    protected BiddingRequest(String instanceId, String adm) {
        this.instanceId = instanceId;
        this.adm = adm;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** Why the load gets no ad (no bid payload, or no fill for the instance), or null when it fills. */
    public IronSourceError loadError() {
        if (adm == null || adm.isEmpty()) return new IronSourceError(IronSourceAds.ERROR_NO_FILL, "no bid payload");
        return IronSourceAds.loadError(instanceId);
    }
}
