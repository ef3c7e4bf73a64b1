// Stand-in for ironSource Ads' bidding rewarded request (com.unity3d.ironsourceads.rewarded): an instance and the bid's payload.
package com.unity3d.ironsourceads.rewarded;

import com.unity3d.ironsourceads.BiddingRequest;

public final class RewardedAdRequest extends BiddingRequest {
    private RewardedAdRequest(String instanceId, String adm) {
        super(instanceId, adm);
    }

    public static final class Builder {
        private final RewardedAdRequest request;

        public Builder(String instanceId, String adm) {
            request = new RewardedAdRequest(instanceId, adm);
        }

        public RewardedAdRequest build() {
            return request;
        }
    }
}
