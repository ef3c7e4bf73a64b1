// Part of the ironSource Ads stand-in: a loaded bidding fullscreen ad, ready until it is shown once.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class LoadedAd {
    private final AdInfo adInfo;
    private volatile boolean ready = true;

    protected LoadedAd(String instanceId) {
        adInfo = new AdInfo(instanceId);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return ready;
    }

    /** Why a show fails (the ad was shown already), or null: the ad is used up by this show. */
    protected synchronized IronSourceError takeForShow() {
        if (!ready) return new IronSourceError(IronSourceAds.ERROR_NOT_READY, "already shown");
        ready = false;
        return null;
    }
}
