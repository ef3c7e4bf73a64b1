/*
 * Turns store purchase data from Google, Amazon, Samsung, Huawei or a custom revenue record into
 * requests that let a server check the purchase. Static factories choose one nested subclass per
 * store. Each subclass stores the raw strings with a fixed billing name and checks nothing until
 * it is converted. toRequest runs checkPreconditions, which throws IllegalArgumentException on
 * empty input before any parsing, and then parses the stored JSON into an
 * MRGSRequest.BankCheckReceipt. The Google V3 event is sent through toHttpRequest instead and
 * rejects toRequest, while the custom event rejects conversion entirely; user, device, application
 * and host data are read from SDK singletons at conversion time, not at construction.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose only constructor is private, so the classes nested here are the only
 * possible subclasses; each one sets billing and statOnly once, through that constructor.
 */
public abstract class MRGSPurchaseEvent {

    /**
     * Wraps a revenue record with no payment platform; the resulting event can't become an
     * MRGSRequest, because its toRequest always throws.
     */
    @NonNull
    public static MRGSPurchaseEvent custom(@NonNull MRGSRevenue revenue) {
        return new CustomPurchaseEvent(revenue, null);
    }

    /**
     * Specify custom paymentPlatform if you plan to use any external payment system.
     *
     * @param paymentPlatform -
     *                        Arbitrary string describing payment platform that is going to be used (e.g. "paypal" or "your-payment-system").
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent custom(@NonNull MRGSRevenue revenue, @Nullable String paymentPlatform) {
        return new CustomPurchaseEvent(revenue, paymentPlatform);
    }

    /**
     * Deprecated. Use {@link MRGSPurchaseEvent#google(String, String)} to validate purchase and deliver product.
     */
    @Deprecated
    @NonNull
    public static MRGSPurchaseEvent google(@NonNull MRGSProductInfo productInfo, @NonNull String inAppPurchaseData, @NonNull String inAppPurchaseDataSignature) {
        // Serializes the product info back to JSON so this overload reuses the string-based
        // GooglePurchaseEvent path of the other deprecated overload.
        String skuDetails = productInfo.toJson().toString();
        return new GooglePurchaseEvent(skuDetails, inAppPurchaseData, inAppPurchaseDataSignature);
    }

    /**
     * Send purchase object from Google IAP to validate purchase and deliver product.
     *
     * @param purchaseData          String data containing information about the purchase.
     * @param dataSignature         String signed data including purchase result.
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent google(@NonNull String purchaseData, @NonNull String dataSignature) {
        // Passes an empty list, so the V3 event takes its product ids from purchaseData itself.
        return google(purchaseData, dataSignature, new ArrayList<>());
    }

    /**
     * Send purchase object from Google IAP to validate purchase and deliver product.
     *
     * @param purchaseData          String data containing information about the purchase.
     * @param dataSignature         String signed data including purchase result.
     * @param products              [optional] list of product info to send additional data about purchased product
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent google(@NonNull String purchaseData, @NonNull String dataSignature, @Nullable List<MRGSProductInfo> products) {
        // Creates the V3 event, which is sent through toHttpRequest rather than toRequest.
        return new GooglePurchaseEventV3(products, purchaseData, dataSignature);
    }

    /**
     * Deprecated. Use {@link MRGSPurchaseEvent#google(String, String)} to validate purchase and deliver product.
     */
    @Deprecated
    @NonNull
    public static MRGSPurchaseEvent google(@NonNull String skuDetails, @NonNull String inAppPurchaseData, @NonNull String inAppPurchaseDataSignature) {
        return new GooglePurchaseEvent(skuDetails, inAppPurchaseData, inAppPurchaseDataSignature);
    }

    /**
     * Send purchase object from Amazon IAP to validate purchase and deliver product.
     *
     * @param productJson      String data describing the product
     * @param receiptJson      String data describing the purchase receipt
     * @param purchaseUserData String data describing the purchasing user
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent amazon(@NonNull String productJson, @NonNull String receiptJson, @NonNull String purchaseUserData) {
        return new AmazonPurchaseEvent(productJson, receiptJson, purchaseUserData);
    }

    /**
     * Send purchase object from Samsung IAP to validate purchase and deliver product.
     *
     * @param productVoJson      String data describing the product
     * @param purchaseVoJson     String data describing the purchase
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent samsung(@NonNull String productVoJson, @NonNull String purchaseVoJson) {
        return new SamsungPurchaseEvent(productVoJson, purchaseVoJson);
    }

    /**
     * Send purchase object from Huawei IAP to validate purchase and deliver product.
     *
     * @param inAppPurchaseData      String data received from Huawei IAP
     * @param inAppPurchaseSignature String signature received from Huawei IAP
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent huawei(@NonNull String inAppPurchaseData, @NonNull String inAppPurchaseSignature, @Nullable String carrierId) {
        // carrierId may be null or empty; in that case the request simply carries no carrier id.
        return new HuaweiPurchaseEvent(inAppPurchaseData, inAppPurchaseSignature, carrierId);
    }

    /**
     * Send purchase object from Huawei IAP to validate purchase and deliver product.
     *
     * @param inAppPurchaseData      String data received from Huawei IAP
     * @param inAppPurchaseSignature String signature received from Huawei IAP
     * @return {@link MRGSPurchaseEvent}
     */
    @NonNull
    public static MRGSPurchaseEvent huawei(@NonNull String inAppPurchaseData, @NonNull String inAppPurchaseSignature) {
        return huawei(inAppPurchaseData, inAppPurchaseSignature, null);
    }

    /**
     * Store name copied into each request through setBilling; every subclass passes its own fixed
     * constant.
     */
    protected final String billing;
    /**
     * Passed as the first flag of BankCheckReceipt; every subclass constructor passes true.
     */
    protected final boolean statOnly;

    /**
     * Resolves the current user id at call time and yields "" when there is none, so a request
     * built before any user is known carries an empty id instead of failing.
     */
    protected final String getUserId() {
        return MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
    }

    /**
     * Private, so only the classes nested in this one can call it.
     */
    private MRGSPurchaseEvent(@NonNull String billing, boolean statOnly) {
        this.billing = billing;
        this.statOnly = statOnly;
    }

    /**
     * Builds the server request from the stored store data; the Amazon, Samsung, legacy Google and
     * Huawei versions throw IllegalArgumentException when a required string is null or empty.
     */
    @NonNull
    abstract MRGSRequest toRequest() throws IllegalArgumentException;

    // region Custom

    static class CustomPurchaseEvent extends MRGSPurchaseEvent {
        @NonNull
        private final MRGSRevenue revenue;
        @Nullable
        private final String paymentPlatform;

        private final static String BILLING_CUSTOM = "custom";

        private CustomPurchaseEvent(@NonNull MRGSRevenue revenue, @Nullable String paymentPlatform) {
            super(BILLING_CUSTOM, true);

            this.revenue = revenue;
            this.paymentPlatform = paymentPlatform;
        }

        /**
         * These getters are the only way to read the stored revenue and platform, since toRequest
         * refuses this event.
         */
        @Nullable
        public String getPaymentPlatform() {
            return this.paymentPlatform;
        }

        @NonNull
        public MRGSRevenue getRevenue() {
            return this.revenue;
        }

        @Override
        @NonNull
        MRGSRequest toRequest() {
            // Always throws IllegalArgumentException, the exception type declared by the base
            // method.
            throw new IllegalArgumentException("CustomPurchaseEvent can't converted to MRGSRequest.");
        }
    }

    // endregion

    // region Amazon

    static class AmazonPurchaseEvent extends MRGSPurchaseEvent {

        /**
         * Keys read from the Amazon product, receipt and user-data JSON strings.
         */
        private static final String BILLING_AMAZON = "amazon";
        private static final String J_SKU = "sku";
        private static final String J_TITLE = "title";
        private static final String J_PRODUCT_TYPE = "productType";
        private static final String J_DESCRIPTION = "description";
        private static final String J_PRICE = "price";
        private static final String J_RECEIPT_ID = "receiptId";
        private static final String J_USER_ID = "userId";

        private final String productJson;
        private final String receiptJson;
        private final String userDataJson;

        /**
         * All three strings are required; the first empty one is reported by its name, so the
         * message shows which argument was missing.
         */
        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(productJson)) throw new IllegalArgumentException("productJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(receiptJson)) throw new IllegalArgumentException("receiptJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(userDataJson)) throw new IllegalArgumentException("userDataJson - cannot be null or empty");
        }

        @NonNull
        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            // Runs before any parsing, so null or empty input fails with IllegalArgumentException
            // instead of reaching the JSON parser.
            checkPreconditions();

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);

            // Each missing product field falls back to "", so a request is still built from
            // partial JSON; the price goes out as the raw string, with no separate currency.
            final MRGSMap product = MRGSJson.mapWithString(productJson);
            request.setProductSku(product.get(J_SKU, ""));
            request.setProductType(product.get(J_PRODUCT_TYPE, ""));
            request.setProductTitle(product.get(J_TITLE, ""));
            request.setProductDescription(product.get(J_DESCRIPTION, ""));
            request.setPrice(product.get(J_PRICE, ""));

            final MRGSMap receipt = MRGSJson.mapWithString(receiptJson);
            // Amazon's receiptId is used as the transaction id.
            request.setTransactionId(receipt.get(J_RECEIPT_ID, ""));

            final MRGSMap userData = MRGSJson.mapWithString(userDataJson);
            // Two separate identities: userId is this SDK's current user, while transactionUser is
            // the store user id read from the user-data JSON.
            request.setUserId(getUserId());
            request.setTransactionUser(userData.get(J_USER_ID, ""));

            return request;
        }

        /**
         * Stores the strings unchecked; validation waits until toRequest.
         */
        private AmazonPurchaseEvent(@NonNull String productJson, @NonNull String receiptJson, @NonNull String userDataJson) {
            super(BILLING_AMAZON, true);
            this.productJson = productJson;
            this.receiptJson = receiptJson;
            this.userDataJson = userDataJson;
        }
    }

    // endregion

    // region Samsung

    static class SamsungPurchaseEvent extends MRGSPurchaseEvent {

        private static final String BILLING_SAMSUNG = "samsung";

        /**
         * Item fields read from productVoJson; the payment, purchase and verify-URL keys further
         * down are read from purchaseVoJson.
         */
        private static final String J_SKU = "mItemId";
        private static final String J_TYPE = "mType";
        private static final String J_TITLE = "mItemName";
        private static final String J_DESCRIPTION = "mItemDesc";
        private static final String J_PRICE = "mItemPrice";
        private static final String J_PRICE_STRING = "mItemPriceString";
        private static final String J_CURRENCY_CODE = "mCurrencyCode";

        private static final String J_PAYMENT_ID = "mPaymentId";
        private static final String J_PURCHASE_ID = "mPurchaseId";
        private static final String J_VERIFY_URL = "mVerifyUrl";

        final String productVoJson;
        final String purchaseVoJson;

        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(productVoJson)) throw new IllegalArgumentException("productVoJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(purchaseVoJson)) throw new IllegalArgumentException("purchaseVoJson - cannot be null or empty");
        }

        /**
         * Empty only when the currency key is absent; a present value is cast to String.
         */
        private Optional<String> getCurrency(MRGSMap product) {
            Object currency = product.get(J_CURRENCY_CODE);
            return currency != null ? Optional.of((String) currency) : Optional.empty();
        }

        /**
         * Expects the price already parsed as a Double; an absent key yields empty, which makes
         * toRequest fall back to the price string.
         */
        private Optional<Double> getPrice(MRGSMap product) {
            Object price = product.get(J_PRICE);
            return price != null ? Optional.of((Double) price) : Optional.empty();
        }


        /**
         * Scales the decimal price to micro-units and rounds to the nearest whole number, so 0.99
         * gives "990000" and 4.5 gives "4500000"; an absent price yields empty.
         */
        private Optional<String> getPriceMicros(MRGSMap product) {
            Object price = product.get(J_PRICE);
            return price != null
                    ? Optional.of(String.valueOf(Math.round((Double) price * 1_000_000)))
                    : Optional.empty();
        }

        @NonNull
        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);
            request.setUserId(getUserId());

            final MRGSMap product = MRGSJson.mapWithString(productVoJson);
            // sku and type are kept in locals because they are sent twice: as product fields here,
            // and again in setSamsungPurchaseInfo.
            final String sku = product.get(J_SKU, "");
            request.setProductSku(sku);
            final String type = product.get(J_TYPE, "");
            request.setProductType(type);
            request.setProductTitle(product.get(J_TITLE, ""));
            request.setProductDescription(product.get(J_DESCRIPTION, ""));

            final Optional<Double> price = getPrice(product);
            final Optional<String> currencyCode = getCurrency(product);
            // The numeric overload is used only when both price and currency exist; otherwise the
            // display string under mItemPriceString is sent, or "" if that is missing as well.
            if (price.isPresent() && currencyCode.isPresent()) {
                request.setPrice(price.get(), currencyCode.get());
            } else {
                request.setPrice(product.get(J_PRICE_STRING, ""));
            }

            final MRGSMap purchase = MRGSJson.mapWithString(purchaseVoJson);
            // The payment id becomes the transaction id, and the purchase id is sent as the
            // receipt.
            final String paymentId = purchase.get(J_PAYMENT_ID, "");
            request.setTransactionId(paymentId);
            request.setTransactionReceipt(purchase.get(J_PURCHASE_ID, ""));

            final String verifyUrl = purchase.get(J_VERIFY_URL, "");
            // A missing verify URL comes back as "", so the length check leaves the verify URL
            // unset instead of setting it to an empty value.
            if (verifyUrl != null && verifyUrl.length() > 0) {
                request.setVerifyUrl(verifyUrl);
            }

            // A missing price sends "0" micros and a missing currency sends "", so this call never
            // receives null values.
            request.setSamsungPurchaseInfo(sku, paymentId, type, getPriceMicros(product).orElse("0"), currencyCode.orElse(""));

            return request;
        }

        private SamsungPurchaseEvent(@NonNull String productVoJson, @NonNull String purchaseVoJson) {
            super(BILLING_SAMSUNG, true);
            this.productVoJson = productVoJson;
            this.purchaseVoJson = purchaseVoJson;
        }
    }

    // endregion

    // region Google

    /** Send purchase object from Google IAP V3 to validate purchase and deliver product. */
    static class GooglePurchaseEventV3 extends MRGSPurchaseEvent {
        private static final String BILLING_GOOGLE = "google";

        /**
         * Keys used both to read the incoming purchase JSON and to write the productDetails
         * objects built from MRGSProductInfo.
         */
        private static final String J_PRODUCT_DETAILS = "productDetails";
        private static final String J_FORMATTED_PRICE = "formattedPrice";
        /** The price of the product in micro-units. */
        private static final String J_PRICE_AMOUNT_MICROS = "priceAmountMicros";
        /** The ISO 4217 currency code for price. */
        private static final String J_PRICE_CURRENCY_CODE = "priceCurrencyCode";
        private static final String J_PRODUCT_ID = "productId";
        private static final String J_TITLE = "title";
        private static final String J_DESCRIPTION = "description";
        private static final String J_PURCHASE_TOKEN = "purchaseToken";
        private static final String J_AUTO_RENEWING = "autoRenewing";
        private static final String J_PURCHASE_TIME = "purchaseTime";

        /**
         * Subscription prices are nested as subscriptionOfferDetails, then pricingPhases, then
         * pricingPhaseList; "subs" and "inapp" are the type strings written for each product.
         */
        private static final String J_SUBSCRIPTION_OFFER_DETAILS = "subscriptionOfferDetails";
        private static final String J_PRICING_PHASES = "pricingPhases";
        private static final String J_PRICING_PHASE_LIST = "pricingPhaseList";
        private static final String GOOGLE_PRODUCT_TYPE_SUBS = "subs";

        private static final String J_ONE_TIME_PURCHASE_OFFER_DETAILS = "oneTimePurchaseOfferDetails";
        private static final String J_NAME = "name";
        private static final String GOOGLE_PRODUCT_TYPE_INAPP = "inapp";

        /**
         * Never null, because the constructor substitutes an empty list; an empty list makes
         * toHttpRequest read the product ids from purchaseData.
         */
        @NonNull final List<MRGSProductInfo> products;
        @NonNull final String purchaseData;
        @NonNull final String dataSignature;

        /**
         * Only the two raw strings are checked here; the purchase token inside purchaseData is
         * checked after parsing.
         */
        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(purchaseData)) throw new IllegalArgumentException("purchaseData - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(dataSignature)) throw new IllegalArgumentException("dataSignature - cannot be null or empty");
        }

        @NonNull
        private JSONArray collectProductIds(@NonNull JSONObject purchase) {
            JSONArray productIds = purchase.optJSONArray("productIds");
            if (productIds != null) return productIds;

            productIds = new JSONArray();
            String productId = purchase.optString(J_PRODUCT_ID, null);
            if (MRGSStringUtils.isNotEmpty(productId)) productIds.put(productId);
            return productIds;
        }

        /**
         * Lenient parse: empty or non-numeric text gives 0 instead of an exception, so "990000"
         * gives 990000 while "9.99" gives 0.
         */
        private long parsePriceAmountMicros(String priceAmountMicros) {
            if (MRGSStringUtils.isEmpty(priceAmountMicros)) return 0;

            try {
                return Long.parseLong(priceAmountMicros);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }

        /**
         * Adds an "app" object holding the version, the build and the installer package; each
         * field is skipped when empty, and the whole object is left out when no field is set.
         */
        private void putApp(@NonNull JSONObject systemProps) throws JSONException {
            final JSONObject app = new JSONObject();
            final String version = MRGSApplication.getInstance().getApplicationVersion();
            if (MRGSStringUtils.isNotEmpty(version)) {
                app.put("version", version);
            }

            final String build = MRGSApplication.getInstance().getApplicationBuild();
            if (MRGSStringUtils.isNotEmpty(build)) {
                app.put("build", build);
            }

            // The instanceof guard means that other MRGSApplication implementations add no
            // installerSource.
            final MRGSApplication application = MRGSApplication.getInstance();
            if (application instanceof MRGSApplicationImpl) {
                final String installerSource = ((MRGSApplicationImpl) application).getInstallerAppPackage();
                if (MRGSStringUtils.isNotEmpty(installerSource)) {
                    app.put("installerSource", installerSource);
                }
            }

            if (app.length() > 0) {
                systemProps.put("app", app);
            }
        }

        /**
         * Adds device identifiers under deviceId, country, idfa (advertising id) and idfv (vendor
         * id), each only when non-empty.
         */
        private void putDevice(@NonNull JSONObject systemProps) throws JSONException {
            final JSONObject device = new JSONObject();
            // platform is always written, so the device object is always attached to systemProps.
            device.put("platform", "Android");

            final DeviceImpl deviceObject = (DeviceImpl) MRGSDevice.getInstance();
            final String id = deviceObject.getDeviceId();
            if (MRGSStringUtils.isNotEmpty(id)) {
                device.put("deviceId", id);
            }

            final String country = deviceObject.getCountry();
            if (MRGSStringUtils.isNotEmpty(country)) {
                device.put("country", country);
            }

            final String playAdvId = DeviceUtils.getAdvertisingId();
            if (MRGSStringUtils.isNotEmpty(playAdvId)) {
                device.put("idfa", playAdvId);
            }

            final String androidId = DeviceUtils.getVendorId();
            if (MRGSStringUtils.isNotEmpty(androidId)) {
                device.put("idfv", androidId);
            }

            if (device.length() > 0) {
                systemProps.put("device", device);
            }
        }

        /**
         * A "user" object is added only when there is a current user id; otherwise systemProps has
         * no "user" key at all.
         */
        private void putUser(@NonNull JSONObject systemProps) throws JSONException {
            String userId = getUserId();
            if (MRGSStringUtils.isEmpty(userId)) return;

            final JSONObject user = new JSONObject();
            user.put("userId", userId);
            systemProps.put("user", user);
        }

        @NonNull
        private String toGoogleProductType(@NonNull MRGSProductInfo.ProductType productType) {
            return (productType == MRGSProductInfo.ProductType.SUBS)
                    ? GOOGLE_PRODUCT_TYPE_SUBS
                    : GOOGLE_PRODUCT_TYPE_INAPP;
        }

        @NonNull
        private JSONObject toOneTimeOfferJson(@NonNull MRGSProductInfo product) throws JSONException {
            final JSONObject oneTimeOffer = new JSONObject();
            oneTimeOffer.put(J_FORMATTED_PRICE, product.getFormattedPrice());
            oneTimeOffer.put(J_PRICE_AMOUNT_MICROS, parsePriceAmountMicros(product.getPriceMicros()));
            oneTimeOffer.put(J_PRICE_CURRENCY_CODE, product.getCurrency());
            return oneTimeOffer;
        }

        @NonNull
        private JSONObject toProductDetailsJson(@NonNull MRGSProductInfo product) throws JSONException {
            final JSONObject productDetails = new JSONObject();
            productDetails.put(J_PRODUCT_ID, product.getProductId());
            productDetails.put("productType", toGoogleProductType(product.getType()));
            productDetails.put(J_TITLE, product.getTitle());
            productDetails.put(J_NAME, product.getTitle());
            productDetails.put(J_DESCRIPTION, product.getDescription() != null ? product.getDescription() : "");

            // Each product gets exactly one offer, in either the subscription shape or the
            // one-time shape depending on its type.
            if (product.getType() == MRGSProductInfo.ProductType.SUBS) {
                final JSONArray subscriptionOffers = new JSONArray();
                subscriptionOffers.put(toSubscriptionOfferJson(product));
                productDetails.put(J_SUBSCRIPTION_OFFER_DETAILS, subscriptionOffers);
            } else {
                final JSONArray oneTimeOffers = new JSONArray();
                oneTimeOffers.put(toOneTimeOfferJson(product));
                productDetails.put(J_ONE_TIME_PURCHASE_OFFER_DETAILS, oneTimeOffers);
            }

            return productDetails;
        }

        @NonNull
        private JSONObject toSubscriptionOfferJson(@NonNull MRGSProductInfo product) throws JSONException {
            final JSONObject pricingPhase = new JSONObject();
            pricingPhase.put(J_FORMATTED_PRICE, product.getFormattedPrice());
            pricingPhase.put(J_PRICE_AMOUNT_MICROS, parsePriceAmountMicros(product.getPriceMicros()));
            pricingPhase.put(J_PRICE_CURRENCY_CODE, product.getCurrency());

            final JSONArray pricingPhaseList = new JSONArray();
            pricingPhaseList.put(pricingPhase);

            final JSONObject pricingPhases = new JSONObject();
            pricingPhases.put(J_PRICING_PHASE_LIST, pricingPhaseList);

            final JSONObject offer = new JSONObject();
            offer.put(J_PRICING_PHASES, pricingPhases);
            return offer;
        }

        @NonNull
        final HttpRequest toHttpRequest() throws IllegalArgumentException {
            checkPreconditions();

            try {
                // Parsing happens inside the try, so malformed JSON, and any JSONException from
                // the put calls below, becomes IllegalArgumentException; the purchaseToken
                // exception is not a JSONException and passes out unchanged.
                final JSONObject purchase = new JSONObject(purchaseData);
                final String purchaseToken = purchase.optString(J_PURCHASE_TOKEN, "");
                if (MRGSStringUtils.isEmpty(purchaseToken)) {
                    throw new IllegalArgumentException("purchaseToken - cannot be null or empty");
                }

                final JSONArray productDetails = new JSONArray();
                // autoRenewing sets the starting value of the subscription flag; a SUBS product in
                // the list can turn it to true, but nothing turns it back to false.
                boolean isSubscription = purchase.optBoolean(J_AUTO_RENEWING, false);

                final JSONArray productIds;
                // With no product list, productDetails stays an empty array and the ids come from
                // the purchase JSON; with a list, the ids come only from the listed products and
                // any ids in purchaseData are ignored.
                if (products.isEmpty()) {
                    productIds = collectProductIds(purchase);
                } else {
                    productIds = new JSONArray();
                    for (MRGSProductInfo product : products) {
                        // Null entries are skipped, so they add neither details nor ids.
                        if (product == null) continue;

                        productDetails.put(toProductDetailsJson(product));
                        productIds.put(product.getProductId());
                        if (product.getType() == MRGSProductInfo.ProductType.SUBS) {
                            isSubscription = true;
                        }
                    }
                }

                final JSONObject systemProps = new JSONObject();
                // statOnly is written here as a literal true, not read from the statOnly field.
                systemProps.put("statOnly", true);
                systemProps.put("productIds", productIds);
                systemProps.put(J_PRODUCT_DETAILS, productDetails);
                systemProps.put(J_PURCHASE_TOKEN, purchaseToken);
                // The whole parsed purchase object is embedded as transactionReceipt, and the
                // signature is sent next to it unchanged.
                systemProps.put("transactionReceipt", purchase);
                systemProps.put("isSubscription", isSubscription);
                systemProps.put("purchaseSignature", dataSignature);

                // Integer division by 1000 drops the last three digits, so 1700000000123 becomes
                // 1700000000; a missing or non-positive time leaves createTime out.
                final long purchaseTime = purchase.optLong(J_PURCHASE_TIME, 0);
                if (purchaseTime > 0) {
                    systemProps.put("createTime", purchaseTime / 1000);
                }

                // Each helper writes only its own key and only when it has data, so changing their
                // order does not change the JSON.
                putDevice(systemProps);
                putUser(systemProps);
                putApp(systemProps);

                // The id from getAppsFlyerId is added only when non-empty.
                final String appsflyerId = DeviceUtils.getAppsFlyerId();
                if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                    systemProps.put("appsflyerId", appsflyerId);
                }

                final String appId = MRGSApplication.getInstance().getAppId();
                // The target URL comes from the service host and this app id, and the body is the
                // systemProps JSON, also sent as application/json.
                final MRGSHost host = ((MRGServiceImpl) MRGService.getInstance()).getHost();
                return new HttpRequest.Builder()
                        .url(host.validateGooglePurchase(appId))
                        .mediaType(MediaType.APPLICATION_JSON)
                        .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, systemProps.toString()))
                        .persistent(true)
                        .build();
            } catch (JSONException exception) {
                throw new IllegalArgumentException("purchaseData - invalid json", exception);
            }
        }

        @NonNull
        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            // This event can only be sent through toHttpRequest; calling toRequest always throws
            // IllegalStateException.
            throw new IllegalStateException("not supported. It's used only for new server API");
        }

        private GooglePurchaseEventV3(@Nullable List<MRGSProductInfo> products, @NonNull String purchaseData, @NonNull String dataSignature) {
            super(BILLING_GOOGLE, true);
            // A null product list is replaced by a new empty list, so null and empty behave the
            // same way.
            this.products = products != null ? products : new ArrayList<>();
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }
    }

    static class GooglePurchaseEvent extends MRGSPurchaseEvent {

        /**
         * Keys for the legacy skuDetails JSON, the purchase JSON and the receipt wrapper.
         */
        private static final String BILLING_GOOGLE = "google";
        private static final String J_TYPE = "type";
        private static final String J_PRODUCT_ID = "productId";
        private static final String J_TITLE = "title";
        private static final String J_DESCRIPTION = "description";
        private static final String J_QUANTITY = "quantity";
        private static final String J_PRICE = "price";
        private static final String J_DATA = "data";
        private static final String J_SIGNATURE = "signature";

        final String skuDetails;
        final String purchaseData;
        final String dataSignature;

        /**
         * All three strings are required and checked in this order.
         */
        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(skuDetails)) throw new IllegalArgumentException("skuDetails - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(purchaseData)) throw new IllegalArgumentException("purchaseData - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(dataSignature)) throw new IllegalArgumentException("dataSignature - cannot be null or empty");
        }

        /**
         * Reads price_currency_code; empty when the key is absent.
         */
        private Optional<String> getCurrency(MRGSMap productInfo) {
            Object currencyCode = productInfo.get("price_currency_code");
            return currencyCode != null ? Optional.of((String) currencyCode) : Optional.empty();
        }

        /**
         * Turns price_amount_micros into a decimal amount, so "990000" gives 0.99; the value's
         * string form is parsed, so a non-numeric value throws NumberFormatException.
         */
        private Optional<Double> getPriceDouble(MRGSMap productInfo) {
            Object micros = productInfo.get("price_amount_micros");
            return micros != null ? Optional.of(Double.parseDouble(micros.toString()) * 1e-6) : Optional.empty();
        }

        /**
         * The two test SKUs get a generated id with the Unix time appended; a purchase without
         * orderId gets an MD5 of its productId, purchaseTime and purchaseToken, so the id depends
         * only on those fields; otherwise orderId is used as it is.
         */
        private String getTransactionId(String sku, MRGSMap purchase) {
            if ("android.test.purchased".equals(sku) || "android.test.reward".equals(sku)) {
                return MRGS.generateUniqueId() + MRGS.timeUnix();
            } else if ((!purchase.containsKey("orderId"))) {
                return MRGS.md5("" + purchase.get("productId") + purchase.get("purchaseTime") + purchase.get("purchaseToken"));
            } else {
                return purchase.valueForKey("orderId").toString();
            }
        }

        @NonNull
        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            // Product fields come from skuDetails, while the transaction id and quantity come from
            // purchaseData.
            final MRGSMap purchase = MRGSJson.mapWithString(purchaseData);
            final MRGSMap productInfo = MRGSJson.mapWithString(skuDetails);
            final String sku = productInfo.get(J_PRODUCT_ID, "");
            final String title = productInfo.get(J_TITLE, "");
            final String description = productInfo.get(J_DESCRIPTION, "");
            final String type = productInfo.get(J_TYPE, "");
            final String transactionId = getTransactionId(sku, purchase);
            final Optional<Double> priceDouble = getPriceDouble(productInfo);
            final Optional<String> currency = getCurrency(productInfo);
            final String price = productInfo.get(J_PRICE, "");
            // The receipt is a JSON object that holds the signature together with the raw purchase
            // string.
            final String transactionReceipt = MRGSJson.stringWithMap(
                    new MRGSMap()
                            .addObject(J_SIGNATURE, this.dataSignature)
                            .addObject(J_DATA, this.purchaseData)
            );
            // Quantity defaults to 1 when the purchase JSON has none.
            final Integer quantity = purchase.get(J_QUANTITY, 1);

            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setProductSku(sku);
            request.setProductDescription(description);
            request.setProductTitle(title);
            request.setProductType(type);
            request.setUserId(getUserId());
            request.setTransactionId(transactionId);
            request.setTransactionReceipt(transactionReceipt);

            request.setBilling(billing);
            request.setQuantity(quantity);

            // The three raw strings are also passed on unchanged, in addition to the parsed
            // fields.
            request.setGooglePurchaseInfo(skuDetails, purchaseData, dataSignature);

            // The price from micros plus currency is preferred; otherwise the formatted price
            // string is sent, or "" when it is missing.
            if (priceDouble.isPresent() && currency.isPresent()) {
                request.setPrice(priceDouble.get(), currency.get());
            } else {
                request.setPrice(price);
            }

            return request;
        }

        private GooglePurchaseEvent(@NonNull String skuDetails, @NonNull String purchaseData, @NonNull String dataSignature) {
            super(BILLING_GOOGLE, true);
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }
    }

// endregion

    // region Huawei

    static class HuaweiPurchaseEvent extends MRGSPurchaseEvent {

        /**
         * Keys of the Huawei purchase-data JSON; "kind" holds the numeric product type.
         */
        private static final String BILLING_HUAWEI = "huawei";
        private static final String J_PRODUCT_ID = "productId";
        private static final String J_PRODUCT_NAME = "productName";
        private static final String J_ORDER_ID = "orderId";
        private static final String J_TYPE = "kind";
        private static final String J_PRICE = "price";
        private static final String J_CURRENCY = "currency";
        private static final String J_DATA = "data";
        private static final String J_SIGNATURE = "signature";

        /**
         * use InAppPurchaseData data object
         */
        final String inAppPurchaseDataJson;
        /**
         * signature for inAppPurchaseDataJson
         */
        final String inAppSignature;
        /**
         * user's carrier id
         */
        final String carrierId;

        /**
         * carrierId is optional and so is not checked.
         */
        private void checkPreconditions() throws IllegalArgumentException {
            if (MRGSStringUtils.isEmpty(inAppPurchaseDataJson)) throw new IllegalArgumentException("inAppPurchaseDataJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(inAppSignature)) throw new IllegalArgumentException("inAppSignature - cannot be null or empty");
        }

        @NonNull
        private String getType(@NonNull MRGSMap purchase) {
            final int typeInt = purchase.get(J_TYPE, -1);
            switch (typeInt) {
                // 0: consumable product
                case 0: return "cons";
                // 1: non-consumable product
                case 1: return "noncons";
                // 2: subscription
                case 2: return "subs";
                default: return "unknown";
            }
        }

        /**
         * For example, a price of 199 gives 1.99; a non-numeric value throws
         * NumberFormatException.
         */
        private Optional<Double> getPriceDouble(@NonNull MRGSMap purchase) {
            final Object microsObject = purchase.get(J_PRICE);
            if (microsObject != null) {
                // price comes in hundredths of the currency unit
                return Optional.of(Double.parseDouble(microsObject.toString()) * 0.01);
            }
            return Optional.empty();
        }

        /**
         * The same hundredths value in micro-units, so 199 × 10_000 gives 1990000; Long.parseLong
         * rejects a decimal string such as "1.99" with NumberFormatException.
         */
        private Optional<Long> getPriceMicros(@NonNull MRGSMap purchase) {
            final Object microsObject = purchase.get(J_PRICE);
            if (microsObject != null) {
                final long micros = Long.parseLong(microsObject.toString());
                return Optional.of(micros * 10_000);
            }
            return Optional.empty();
        }

        @NonNull
        @Override
        MRGSRequest toRequest() throws IllegalArgumentException {
            checkPreconditions();

            // Every field comes from the purchase JSON, and missing string fields default to "".
            final MRGSMap purchase = MRGSJson.mapWithString(inAppPurchaseDataJson);
            final String productId = purchase.get(J_PRODUCT_ID, "");
            final String productName = purchase.get(J_PRODUCT_NAME, "");
            final String productType = getType(purchase);
            final String orderId = purchase.get(J_ORDER_ID, "");
            final Optional<Double> priceDouble = getPriceDouble(purchase);
            final String currency = purchase.get(J_CURRENCY, "");
            // The receipt wraps the signature and the raw data in the same shape as the legacy
            // Google receipt.
            final String transactionReceipt = MRGSJson.stringWithMap(
                    new MRGSMap()
                            .addObject(J_SIGNATURE, this.inAppSignature)
                            .addObject(J_DATA, this.inAppPurchaseDataJson)
            );

            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);

            request.setProductSku(productId);
            request.setProductTitle(productName);
            request.setProductType(productType);
            request.setUserId(getUserId());
            request.setTransactionId(orderId);
            request.setTransactionReceipt(transactionReceipt);
            request.setBilling(billing);

            // A missing price sends 0 micros, and the currency may be "".
            request.setHuaweiPurchaseInfo(
                    productId, orderId, productType,
                    getPriceMicros(purchase).orElse(0L),
                    currency
            );

            // The carrier id is set only when non-empty.
            if (MRGSStringUtils.isNotEmpty(carrierId)) {
                request.setCarrierId(carrierId);
            }

            // Unlike the other stores, there is no fallback to a price string: without a price or
            // a currency, no price is set at all.
            if (priceDouble.isPresent() && currency.length() > 0) {
                request.setPrice(priceDouble.get(), currency);
            }

            return request;
        }

        /**
         * Stores the strings unchecked; validation waits until toRequest.
         */
        private HuaweiPurchaseEvent(@NonNull String inAppPurchaseDataJson, @NonNull String inAppSignature, @Nullable String carrierId) {
            super(BILLING_HUAWEI, true);
            this.inAppPurchaseDataJson = inAppPurchaseDataJson;
            this.inAppSignature = inAppSignature;
            this.carrierId = carrierId;
        }
    }

    // endregion
}
