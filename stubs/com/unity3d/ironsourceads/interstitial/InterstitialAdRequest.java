// Stand-in for ironSource Ads' bidding interstitial request (com.unity3d.ironsourceads.interstitial): an instance and the bid's payload.
package com.unity3d.ironsourceads.interstitial;

import com.unity3d.ironsourceads.BiddingRequest;

public final class InterstitialAdRequest extends BiddingRequest {
    private InterstitialAdRequest(String instanceId, String adm) {
        super(instanceId, adm);
    }

    public static final class Builder {
        private final InterstitialAdRequest request;

        public Builder(String instanceId, String adm) {
            request = new InterstitialAdRequest(instanceId, adm);
        }

        public InterstitialAdRequest build() {
            return request;
        }
    }
}
