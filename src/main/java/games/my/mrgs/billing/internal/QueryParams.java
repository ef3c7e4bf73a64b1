/*
 * Carries the parameters of a billing query: the application id, the SKU list and optional
 * receipt, signature, payload, user, transaction and product type values. Instances are made only
 * through newBuilder. Build checks the two required values, and the private constructor copies
 * every field from the builder, so later setter calls on the same builder don't change an instance
 * already built.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class QueryParams {
    @NonNull
    private final String applicationId;
    /**
     * Copied by setSkus, but getSkus returns this same list object rather than a copy.
     */
    @NonNull
    private final List<String> skus;
    @Nullable
    private final String transactionReceipt;
    @Nullable
    private final String receiptSignature;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final String userId;
    @Nullable
    private final String transactionId;
    @Nullable
    private final String productType;

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    @NonNull
    public List<String> getSkus() {
        return skus;
    }

    @Nullable
    public String getTransactionReceipt() {
        return transactionReceipt;
    }

    @Nullable
    public String getReceiptSignature() {
        return receiptSignature;
    }

    /**
     * Private so that every instance has passed the checks in Builder.build.
     */
    private QueryParams(@NonNull final Builder builder) {
        this.skus = builder.skus;
        this.applicationId = builder.applicationId;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.transactionReceipt = builder.transactionReceipt;
        this.developerPayload = builder.developerPayload;
        this.transactionId = builder.transactionId;
        this.receiptSignature = builder.receiptSignature;
    }

    /**
     * Setters return the builder for chaining, every optional field starts null, and build may be
     * called more than once to produce separate instances.
     */
    public static class Builder {
        private List<String> skus;
        private String applicationId;
        /**
         * These three fields are public, so callers can also assign them directly without the
         * setters; the constructor copies them the same way as the private ones.
         */
        public String developerPayload;
        public String transactionId;
        public String receiptSignature;
        private String userId;
        private String transactionReceipt;
        private String productType;

        private Builder() {

        }

        @NonNull
        public Builder setTransactionReceipt(@Nullable String transactionReceipt) {
            this.transactionReceipt = transactionReceipt;
            return this;
        }

        @NonNull
        public Builder setReceiptSignature(@Nullable String receiptSignature) {
            this.receiptSignature = receiptSignature;
            return this;
        }


        @NonNull
        public Builder setSkus(@NonNull List<String> skus) {
            // Copies the given list, so later changes to the caller's list don't reach the built
            // params; a null list throws NullPointerException here rather than in build.
            this.skus = new ArrayList(skus);
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String payload) {
            this.developerPayload = payload;
            return this;
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setTransactionId(@Nullable String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        @NonNull
        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public Builder setApplicationId(@NonNull String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        @NonNull
        public QueryParams build() {
            // Only the SKU list and the application id are required. A missing SKU list, or an
            // application id that is null or of length zero, throws IllegalArgumentException,
            // while an empty SKU list is accepted.
            if (skus == null) {
                throw new IllegalArgumentException("Sku cannot be null");
            }

            if (applicationId == null || applicationId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }

            return new QueryParams(this);
        }
    }
}
