// Stand-in for Google Play Billing's client, which needs the Play Store. It is used here only to
// read purchases, products and the billing country. It holds no purchase or product unless a
// test's own call (addPurchase, addProduct) puts one there, and answers at once on the caller's
// thread; the billing country is this device's country. A purchase flow answers that the user
// cancelled, unless a test's own call (payNextPurchase) set the next purchase as paid. Each purchase
// it holds is told to the services' server stand-in as sold (ServicesBackend.paid).
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {
        }
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        /**
         * Builds without any checks, unlike Google Play Billing, which throws when no listener was
         * set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }
    }

    private static final List<Purchase> inapps = new ArrayList<>();
    private static final List<Purchase> subs = new ArrayList<>();
    private static final List<ProductDetails> products = new ArrayList<>();

    private static final java.util.Set<String> paid = new java.util.HashSet<>();

    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, since nothing here reaches the Play Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's call: the user owns this purchase of the given product type. */
    public static void addPurchase(String productType, Purchase purchase) {
        synchronized (products) {
            (ProductType.SUBS.equals(productType) ? subs : inapps).add(purchase);
        }
        games.my.mrgs.backend.ServicesBackend.paid(purchase.getOrderId());
    }

    /** A test's call: the store sells this product. */
    public static void addProduct(ProductDetails details) {
        synchronized (products) {
            products.add(details);
        }
    }

    /** A test's call: the user pays for the next purchase of this product. */
    public static void payNextPurchase(String productId) {
        synchronized (products) {
            paid.add(productId);
        }
    }

    /** What the user owns now, as the store keeps it. */
    public static List<Purchase> ownedPurchases() {
        synchronized (products) {
            List<Purchase> owned = new ArrayList<>(inapps);
            owned.addAll(subs);
            return owned;
        }
    }

    /**
     * Ignores the connection state and calls the listener before returning. Google Play Billing
     * reports SERVICE_DISCONNECTED when not connected, and it calls the listener later.
     */
    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        String productId = details.getProductId();
        boolean pays;
        synchronized (products) {
            pays = paid.remove(productId);
        }
        if (!pays) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled"), null);
            return ok();
        }
        Purchase purchase;
        try {
            String token = java.util.UUID.randomUUID().toString();
            purchase = new Purchase(new org.json.JSONObject().put("orderId", "GPA." + token.substring(0, 13))
                    .put("packageName", activity.getPackageName()).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("quantity", 1).put("acknowledged", false).toString(), "signature-" + token);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        addPurchase(details.getProductType(), purchase);
        listener.onPurchasesUpdated(ok(), java.util.Collections.singletonList(purchase));
        return ok();
    }

    /** A consumed purchase is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned;
        synchronized (products) {
            owned = inapps.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        listener.onConsumeResponse(owned ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : ownedPurchases()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                listener.onAcknowledgePurchaseResponse(ok());
                return;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        listener.onBillingConfigResponse(ok(), new BillingConfig(Locale.getDefault().getCountry()));
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    /**
     * Answers even before startConnection, as queryPurchasesAsync does. Google Play Billing then
     * answers SERVICE_DISCONNECTED.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (products) {
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                for (ProductDetails details : products) {
                    if (details.getProductId().equals(wanted.getProductId()) && details.getProductType().equals(wanted.getProductType())) {
                        found.add(details);
                    }
                }
            }
        }
        listener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (products) {
            owned = new ArrayList<>(ProductType.SUBS.equals(params.getProductType()) ? subs : inapps);
        }
        listener.onQueryPurchasesResponse(ok(), owned);
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(ok());
    }
}
