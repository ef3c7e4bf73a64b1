// Stand-in for Google Play Billing's billing config query (see BillingClient).
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
