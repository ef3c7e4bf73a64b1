// Stand-in for ONE store's purchase request (see PurchaseClient).
package com.gaa.sdk.iap;

public final class PurchaseFlowParams {
    public static final class Builder {
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setQuantity(int quantity) {
            params.quantity = quantity;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            params.gameUserId = gameUserId;
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }

    private String productId;
    private String productType;
    private int quantity = 1;
    private String developerPayload;
    private String gameUserId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getGameUserId() {
        return gameUserId;
    }
}
