// Stand-in for Google Play Billing's pending purchase settings (see BillingClient).
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static final class Builder {
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }

        public Builder enableOneTimeProducts() {
            return this;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
