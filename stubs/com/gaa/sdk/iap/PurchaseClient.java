// Stand-in for ONE store's purchase client, which needs the ONE store app. It sells the products a
// test puts in it (addProduct) and answers a purchase as cancelled by the user (1), unless a test's
// own call (payNextPurchase) set the next purchase of that product as paid; the services' server
// stand-in is told of it (ServicesBackend.paid). Paid purchases are
// owned until consumed. Answers come at once on the caller's thread.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PurchaseClient {
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }

    private static final List<ProductDetail> products = new ArrayList<>();
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's call: the store sells this product. */
    public static synchronized void addProduct(ProductDetail product) {
        products.add(product);
    }

    /** A test's call: the user pays for the next purchase of this product. */
    public static synchronized void payNextPurchase(String productId) {
        paid.add(productId);
    }

    /** The purchases not consumed yet. */
    public static synchronized List<PurchaseData> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    private static IapResult ok() {
        return new IapResult(0, "");
    }

    /**
     * The real client binds to the ONE store service and can fail or later disconnect; here setup
     * always succeeds at once and onServiceDisconnected is never called.
     */
    public void startConnection(PurchaseClientStateListener stateListener) {
        ready = true;
        stateListener.onSetupFinished(ok());
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void getStoreInfoAsync(StoreInfoListener storeInfoListener) {
        // Gives a fixed store code rather than the code of the market the device actually uses.
        storeInfoListener.onStoreInfoResponse(ok(), "MKT_ONE");
    }

    /**
     * The real client filters by the params' product type; here only the id list is matched, so
     * products of either type come back.
     */
    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> found = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (ProductDetail product : products) {
                if (params.getProductIdList().contains(product.getProductId())) {
                    found.add(product);
                }
            }
        }
        detailsListener.onProductDetailsResponse(ok(), found);
    }

    /** type: "inapp" or "subscription". */
    public void queryPurchasesAsync(String type, QueryPurchasesListener purchasesListener) {
        List<PurchaseData> found = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : owned) {
                if (purchase.getPurchaseToken().startsWith(type + ".")) {
                    found.add(purchase);
                }
            }
        }
        purchasesListener.onPurchasesResponse(ok(), found);
    }

    /**
     * A paid product that was never added is still sold here, as "inapp", while the real store
     * refuses a product it does not sell.
     */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        boolean pays;
        String type = "inapp";
        synchronized (PurchaseClient.class) {
            pays = paid.remove(params.getProductId());
            for (ProductDetail product : products) {
                if (product.getProductId().equals(params.getProductId())) {
                    type = product.getType();
                }
            }
        }
        if (!pays) {
            listener.onPurchasesUpdated(new IapResult(1, "The user cancelled"), null);
            return ok();
        }
        PurchaseData purchase;
        try {
            purchase = new PurchaseData(new JSONObject().put("orderId", "ONESTORE" + System.nanoTime())
                    .put("productId", params.getProductId()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", type + "." + UUID.randomUUID()).put("purchaseState", 0)
                    .put("developerPayload", params.getDeveloperPayload()).put("quantity", params.getQuantity())
                    .put("acknowledgeState", 0).toString(), "signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (PurchaseClient.class) {
            owned.add(purchase);
            games.my.mrgs.backend.ServicesBackend.paid(purchase.getOrderId());
        }
        List<PurchaseData> list = new ArrayList<>();
        list.add(purchase);
        listener.onPurchasesUpdated(ok(), list);
        return ok();
    }

    public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener acknowledgeListener) {
        params.getPurchaseData().acknowledge();
        acknowledgeListener.onAcknowledgeResponse(ok(), params.getPurchaseData());
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        boolean removed;
        synchronized (PurchaseClient.class) {
            removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseData().getPurchaseToken()));
        }
        consumeListener.onConsumeResponse(removed ? ok() : new IapResult(8, "Not owned"), params.getPurchaseData());
    }

    /** ONE store's subscription screen is the store app's, which isn't here. */
    public void launchManageSubscription(Activity activity, PurchaseData purchaseData) {
    }

    /**
     * The real flow offers to install or update the ONE store app; here it reports success without
     * doing anything.
     */
    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
        resultListener.onResponse(ok());
    }
}
