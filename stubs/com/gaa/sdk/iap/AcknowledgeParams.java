// Stand-in for ONE store's AcknowledgeParams (see PurchaseClient): the purchase.
package com.gaa.sdk.iap;

public final class AcknowledgeParams {
    public static final class Builder {
        private PurchaseData purchaseData;

        public Builder setPurchaseData(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public AcknowledgeParams build() {
            return new AcknowledgeParams(purchaseData);
        }
    }

    private final PurchaseData purchaseData;

    private AcknowledgeParams(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }
}
