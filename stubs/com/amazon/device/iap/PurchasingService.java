// Stand-in for the Amazon Appstore's purchasing service, which needs the Appstore. It sells the
// products a test puts in it (addProduct) and answers a purchase as FAILED (the Appstore's answer
// when the user cancels), unless a test's own call (payNextPurchase) set the next purchase of that
// SKU as paid; the services' server stand-in is told of it (ServicesBackend.paid). Paid receipts
// are kept for the purchase updates; the listener hears each answer
// on the main thread, after the call that asked for it returned.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Map<String, Product> products = new HashMap<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Set<String> fulfilled = new HashSet<>();
    private static final UserData user = new UserData("amzn1.account.local", "US");
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** A test's call: the Appstore sells this product. */
    public static synchronized void addProduct(Product product) {
        products.put(product.getSku(), product);
    }

    /** A test's call: the user pays for the next purchase of this SKU. */
    public static synchronized void payNextPurchase(String sku) {
        paid.add(sku);
    }

    /** The receipt ids the app reported as fulfilled. */
    public static synchronized Set<String> fulfilledReceipts() {
        return new HashSet<>(fulfilled);
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void enablePendingPurchases() {
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.put(sku, products.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        RequestId id = new RequestId();
        PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onProductDataResponse(
                new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
        return id;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId id = new RequestId();
        PurchaseResponse response;
        Product product = products.get(sku);
        if (product == null) {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.INVALID_SKU, null, user);
        } else if (!paid.remove(sku)) {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null, user);
        } else {
            Receipt receipt = new Receipt("receipt-" + System.nanoTime(), sku, product.getProductType());
            receipts.add(receipt);
            games.my.mrgs.backend.ServicesBackend.paid(receipt.getReceiptId());
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt, user);
        }
        PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onPurchaseResponse(response));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            fulfilled.add(receiptId);
        }
    }

    /** The receipts not fulfilled yet. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        List<Receipt> open = new ArrayList<>();
        for (Receipt receipt : receipts) {
            if (!fulfilled.contains(receipt.getReceiptId())) {
                open.add(receipt);
            }
        }
        RequestId id = new RequestId();
        PurchasingListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, open, user)));
        return id;
    }
}
