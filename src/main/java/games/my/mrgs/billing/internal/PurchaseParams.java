/*
 * Carries the data for starting a purchase: the GamesProduct, the app and user ids, store receipt
 * fields, and a name-to-value map of checkout details. Values are gathered on the mutable Builder
 * returned by builder(). build() checks the required fields and the payload size, then copies
 * everything into an instance that has getters only. The checkout getters look up fixed names in
 * the copied map.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.mygames.GamesProduct;

final public class PurchaseParams {

    @NonNull private final GamesProduct mProduct;
    @NonNull private final String mApplicationId;
    @NonNull private final String mUserId;
    @Nullable private final String mDeveloperPayload;
    @Nullable private final String mOrderId;
    @Nullable private final String mSku;
    @Nullable private final String mPrice;
    @Nullable private final String mCurrency;
    @Nullable private final String mTransactionId;
    @Nullable private final String mSignature;
    @Nullable private final String mDeviceId;
    @Nullable private final String mOriginalJson;
    @Nullable private final String mReceipt;
    @Nullable private final String mToken;
    @Nullable private final String mRawData;
    private boolean mTestPurchase;
    /** The web checkout's details of the app, user and device, by name. */
    @NonNull private final java.util.Map<String, String> mCheckoutParams;
    private final boolean mBrowserOnly;

    /**
     * This is the only way to get a Builder, because its constructor is private.
     */
    public static @NonNull Builder builder() {
        return new Builder();
    }

    /**
     * Called only from Builder.build after validation, so mProduct, mApplicationId and mUserId
     * hold values that passed the checks.
     */
    private PurchaseParams(@NonNull Builder builder) {
        mProduct = builder.mProduct;
        mApplicationId = builder.mApplicationId;
        mUserId = builder.mUserId;
        mDeveloperPayload = builder.mDeveloperPayload;
        mOrderId = builder.mOrderId;
        mSku = builder.mSku;
        mPrice = builder.mPrice;
        mCurrency = builder.mCurrency;
        mTransactionId = builder.mTransactionId;
        mSignature = builder.mSignature;
        mDeviceId = builder.mDeviceId;
        mOriginalJson = builder.mOriginalJson;
        mReceipt = builder.mReceipt;
        mToken = builder.mToken;
        mRawData = builder.mRawData;
        mTestPurchase = builder.mTestPurchase;
        // The map is copied, so setCheckoutParam calls made on the builder after build() do not
        // change this instance.
        mCheckoutParams = new java.util.HashMap<>(builder.mCheckoutParams);
        mBrowserOnly = builder.mBrowserOnly;

    }

    public @Nullable String getSignature() {
        return mSignature;
    }

    public @Nullable String getTransactionId() {
        return mTransactionId;
    }

    public @Nullable String getOriginalJson() {
        return mOriginalJson;
    }


    public @Nullable String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public @Nullable String getSku() {
        return mSku;
    }

    public @Nullable String getCurrency() {
        return mCurrency;
    }

    public @Nullable String getRawData() {
        return mRawData;
    }

    public @NonNull GamesProduct getProduct() {
        return mProduct;
    }

    public @Nullable String getReceipt() {
        return mReceipt;
    }

    public @Nullable String getToken() {
        return mToken;
    }

    public @Nullable String getDeviceId() {
        return mDeviceId;
    }

    public @NonNull String getUserId() {
        return mUserId;
    }

    public @NonNull String getApplicationId() {
        return mApplicationId;
    }

    public @Nullable String getPrice() {
        return mPrice;
    }

    public @Nullable String getOrderId() {
        return mOrderId;
    }

    public boolean isTestPurchase() { return mTestPurchase; }

    /**
     * Returns the same field as getApplicationId.
     */
    public @NonNull String getAppId() {
        return mApplicationId;
    }

    public @Nullable String getMyGamesAuthToken() {
        // Reads the entry stored by setCheckoutParam("MyGamesAuthToken", ...). An absent name and
        // a name stored with a null value both give null.
        return mCheckoutParams.get("MyGamesAuthToken");
    }

    public @Nullable String getCountry() {
        // Like the other map getters, the lookup is case-sensitive, so a value stored under
        // "country" is not found here.
        return mCheckoutParams.get("Country");
    }

    public @Nullable String getLanguage() {
        return mCheckoutParams.get("Language");
    }

    public @Nullable String getAppVersionName() {
        return mCheckoutParams.get("AppVersionName");
    }

    public @Nullable String getAppVersionCode() {
        return mCheckoutParams.get("AppVersionCode");
    }

    public @Nullable String getAppStoreTitleKey() {
        return mCheckoutParams.get("AppStoreTitleKey");
    }

    public @Nullable String getAppsFlyerId() {
        return mCheckoutParams.get("AppsFlyerId");
    }

    public @Nullable String getPromoCode() {
        return mCheckoutParams.get("PromoCode");
    }

    public @Nullable String getStoreCountryCode() {
        return mCheckoutParams.get("StoreCountryCode");
    }

    public @Nullable String getMarketPurchaseToken() {
        return mCheckoutParams.get("MarketPurchaseToken");
    }

    /** The checkout opens in the browser, not in a custom tab. */
    public boolean isBrowserOnly() {
        return mBrowserOnly;
    }

    /**
     * No checks run until build(). Each setter overwrites the previous value and returns this
     * builder for chaining.
     */
    public static class Builder {

        private GamesProduct mProduct;
        private String mSignature;
        private String mTransactionId;
        private String mOriginalJson;
        private String mPrice;
        private String mDeveloperPayload;
        private String mSku;
        private String mCurrency;
        private String mRawData;
        private String mOrderId;
        private String mReceipt;
        private String mToken;
        private String mDeviceId;
        private String mUserId;
        private String mApplicationId;
        private boolean mTestPurchase;
        /**
         * Created once per builder, so repeated setCheckoutParam calls accumulate, and a repeated
         * name keeps its last value.
         */
        private final java.util.Map<String, String> mCheckoutParams = new java.util.HashMap<>();
        private boolean mBrowserOnly;

        private Builder() {
            // just use builder() method
        }

        public @NonNull Builder setProduct(@NonNull GamesProduct product) {
            mProduct = product;
            return this;
        }

        public @NonNull Builder setSignature(@Nullable String signature) {
            mSignature = signature;
            return this;
        }

        public @NonNull Builder setTransactionId(@Nullable String transactionId) {
            mTransactionId = transactionId;
            return this;
        }

        public @NonNull Builder setOriginalJson(@Nullable String originalJson) {
            mOriginalJson = originalJson;
            return this;
        }

        public @NonNull Builder setPrice(@Nullable String price) {
            mPrice = price;
            return this;
        }

        public @NonNull Builder setDeveloperPayload(@Nullable String developerPayload) {
            mDeveloperPayload = developerPayload;
            return this;
        }

        public @NonNull Builder setSku(@Nullable String sku) {
            mSku = sku;
            return this;
        }

        public @NonNull Builder setCurrency(@Nullable String currency) {
            mCurrency = currency;
            return this;
        }

        public @NonNull Builder setRawData(@Nullable String rawData) {
            mRawData = rawData;
            return this;
        }

        public @NonNull Builder setOrderId(@Nullable String orderId) {
            mOrderId = orderId;
            return this;
        }

        public @NonNull Builder setReceipt(@Nullable String receipt) {
            mReceipt = receipt;
            return this;
        }

        public @NonNull Builder setToken(@Nullable String token) {
            mToken = token;
            return this;
        }

        public @NonNull Builder setDeviceId(@Nullable String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public @NonNull Builder setUserId(@NonNull String userId) {
            mUserId = userId;
            return this;
        }

        public @NonNull Builder setApplicationId(@NonNull String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        /** A detail of the web checkout, by its getter's name (as "Country" for getCountry). */
        public @NonNull Builder setCheckoutParam(@NonNull String name, @Nullable String value) {
            // HashMap accepts a null value, which reads back as null just like an unset name.
            mCheckoutParams.put(name, value);
            return this;
        }

        /**
         * Both flags default to false when their setters are not called.
         */
        public @NonNull Builder setBrowserOnly(boolean browserOnly) {
            mBrowserOnly = browserOnly;
            return this;
        }

        public @NonNull Builder setTestPurchase(boolean testPurchase) {
            mTestPurchase = testPurchase;
            return this;
        }

        public @NonNull PurchaseParams build() {
            // The checks run in this order, so when several fields are bad, the first failing
            // check decides the exception.
            if (mProduct == null) {
                throw new IllegalArgumentException("Product cannot be null.");
            }
            // An empty string fails the same way as null.
            if (mApplicationId == null || mApplicationId.length() == 0) {
                throw new IllegalArgumentException("Application id cannot be null or empty");
            }
            if (mUserId == null || mUserId.length() == 0) {
                throw new IllegalArgumentException("UserId cannot be null or empty.");
            }
            // Counts bytes in the platform default charset (UTF-8 on Android), not characters. 255
            // ASCII characters pass, but 128 two-byte Cyrillic letters make 256 bytes and fail.
            // This case throws IllegalStateException, unlike the checks above.
            if (mDeveloperPayload != null && mDeveloperPayload.getBytes().length > 255) {
                throw new IllegalStateException("developerPayload length exceeded (MAX 255).");
            }
            return new PurchaseParams(this);
        }
    }
}
