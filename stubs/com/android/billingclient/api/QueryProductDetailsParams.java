// Stand-in for Google Play Billing's product query (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    public static final class Product {
        public static final class Builder {
            private String productId;
            private String productType;

            /**
             * Builds even with no product id or type set; the Play Billing library throws
             * IllegalArgumentException in that case.
             */
            public Product build() {
                return new Product(productId, productType);
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }
        }

        private final String productId;
        private final String productType;

        Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }
    }

    public static final class Builder {
        private final List<Product> productList = new ArrayList<>();

        /**
         * Builds from any list, even an empty one; the Play Billing library throws
         * IllegalArgumentException for an empty product list.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }

        public Builder setProductList(List<Product> productList) {
            this.productList.clear();
            this.productList.addAll(productList);
            return this;
        }
    }

    private final List<Product> productList;

    QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<Product> getProductList() {
        return productList;
    }
}
