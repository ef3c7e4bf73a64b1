// Stand-in for Google Play Billing's purchase query (see BillingClient).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    public static final class Builder {
        private String productType;

        /**
         * Builds even with no product type set, where the library throws IllegalArgumentException.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(productType);
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }
    }

    private final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }
}
