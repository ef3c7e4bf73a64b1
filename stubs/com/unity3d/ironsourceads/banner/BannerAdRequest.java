// Stand-in for ironSource Ads' bidding banner request (com.unity3d.ironsourceads.banner): the context, an instance,
// the bid's payload and the size.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import com.unity3d.ironsourceads.AdSize;
import com.unity3d.ironsourceads.BiddingRequest;

public final class BannerAdRequest extends BiddingRequest {
    final Context context;
    final AdSize size;

    private BannerAdRequest(Context context, String instanceId, String adm, AdSize size) {
        super(instanceId, adm);
        this.context = context;
        this.size = size;
    }

    public static final class Builder {
        private final BannerAdRequest request;

        public Builder(Context context, String instanceId, String adm, AdSize size) {
            request = new BannerAdRequest(context, instanceId, adm, size);
        }

        public BannerAdRequest build() {
            return request;
        }
    }
}
