// Stand-in for Samsung IAP's client, which needs the Galaxy Store. It sells the products a test
// puts in it (addProduct) and answers a payment as cancelled by the user, unless a test's own call
// (payNextPurchase) set the next purchase of that item as paid; the services' server stand-in is
// told of it (ServicesBackend.paid). Paid items are owned until
// consumed. It answers at once on the caller's thread.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Products, owned items and items set to be paid live in static collections shared by every
 * caller, and each call answers its listener before it returns.
 */
public final class IapHelper {
    private static final IapHelper instance = new IapHelper();
    private static final ArrayList<ProductVo> products = new ArrayList<>();
    private static final ArrayList<OwnedProductVo> owned = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    /**
     * The context is ignored; the one shared instance is returned.
     */
    public static IapHelper getInstance(Context context) {
        return instance;
    }

    /** A test's call: the store sells this product. */
    public static synchronized void addProduct(ProductVo product) {
        products.add(product);
    }

    /** A test's call: the user pays for the next purchase of this item. */
    public static synchronized void payNextPurchase(String itemId) {
        paid.add(itemId);
    }

    /** What the user owns now. */
    public static synchronized ArrayList<OwnedProductVo> ownedItems() {
        return new ArrayList<>(owned);
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    public HelperDefine.OperationMode getOperationMode() {
        return mode;
    }

    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> found = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (ProductVo product : products) {
                if (itemIds.isEmpty() || Arrays.asList(itemIds.split(",")).contains(product.getItemId())) {
                    found.add(product);
                }
            }
        }
        listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), found);
    }

    /**
     * The product type is ignored and every owned item is returned, whereas Samsung IAP filters by
     * "item", "subscription" or "all".
     */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), ownedItems());
    }

    /**
     * showSuccessDialog is ignored here; no dialog is ever shown.
     */
    public boolean startPayment(String itemId, String passThroughParam, boolean showSuccessDialog, OnPaymentListener listener) {
        ProductVo product = null;
        boolean pays;
        synchronized (IapHelper.class) {
            for (ProductVo candidate : products) {
                if (candidate.getItemId().equals(itemId)) {
                    product = candidate;
                }
            }
            pays = product != null && paid.remove(itemId);
        }
        if (product == null) {
            listener.onPayment(new ErrorVo(-1002, "Item not found: " + itemId), null);
        } else if (!pays || mode == HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE) {
            listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
        } else {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String purchaseId = UUID.randomUUID().toString();
            String paymentId = "TPMTID" + System.nanoTime();
            synchronized (IapHelper.class) {
                owned.add(new OwnedProductVo(itemId, product.getType(), product.isConsumable(), purchaseId, paymentId, passThroughParam, date));
                games.my.mrgs.backend.ServicesBackend.paid(paymentId);
            }
            listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""),
                    new PurchaseVo(itemId, product.isConsumable(), purchaseId, paymentId, passThroughParam, date, ""));
        }
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String purchaseId : purchaseIds.split(",")) {
                if (owned.removeIf(item -> item.getPurchaseId().equals(purchaseId))) {
                    consumed.add(new ConsumeVo(purchaseId));
                }
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), consumed);
        return true;
    }
}
