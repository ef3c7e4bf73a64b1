// Stand-in for ONE store's product query (see PurchaseClient).
package com.gaa.sdk.iap;

import java.util.List;

public final class ProductDetailsParams {
    public static final class Builder {
        private List<String> productIdList;
        private String productType;

        public Builder setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIdList, productType);
        }
    }

    private final List<String> productIdList;
    private final String productType;

    private ProductDetailsParams(List<String> productIdList, String productType) {
        this.productIdList = productIdList;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getProductIdList() {
        return productIdList;
    }

    public String getProductType() {
        return productType;
    }
}
