// Stand-in for Huawei IAP's client, which needs Huawei Mobile Services. It sells the products a
// test puts in it (addProduct) and its payment screen answers that the user cancelled (60000),
// unless a test's own call (payNextPurchase) set the next purchase of that product as paid; the
// services' server stand-in is told of it (ServicesBackend.paid). Paid
// purchases are owned until consumed. Tasks are complete at once.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The store is static, in-process state shared by every client, and each task is complete when
 * returned, so listeners run at once on the caller's thread; the real client reaches Huawei's
 * servers and completes its tasks later. Only products a test added are sold, and each
 * payNextPurchase call lets exactly one purchase of that product succeed.
 */
public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;

        private PriceType() {
        }
    }

    /** The payment screen's code for a purchase the user cancelled. */
    public static final int CANCELED = 60000;
    private static final String RESULT = "iap.result";
    private static final List<ProductInfo> products = new ArrayList<>();
    /** Owned purchases: the purchase data's JSON, with its price type. */
    private static final List<JSONObject> owned = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();

    /** A test's call: the store sells this product. */
    public static synchronized void addProduct(ProductInfo product) {
        products.add(product);
    }

    /** A test's call: the user pays for the next purchase of this product. */
    public static synchronized void payNextPurchase(String productId) {
        paid.add(productId);
    }

    /** The purchases not consumed yet. */
    public static synchronized List<String> ownedPurchases() {
        List<String> list = new ArrayList<>();
        for (JSONObject purchase : owned) {
            list.add(purchase.toString());
        }
        return list;
    }

    public void enablePendingPurchase() {
    }

    public Task<IsEnvReadyResult> isEnvReady(boolean showLogin) {
        // Always reports ready with code 0 and ignores showLogin; no account or region check is
        // made, unlike the real service.
        return new Task<>(new IsEnvReadyResult(0, new Status(0, "OK", null), ""), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (IapClient.class) {
            for (ProductInfo product : products) {
                if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId())) {
                    found.add(product);
                }
            }
        }
        return new Task<>(new ProductInfoResult(found), null);
    }

    /** The payment screen's intent carries what the user will answer. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        PurchaseResultInfo result = new PurchaseResultInfo();
        synchronized (IapClient.class) {
            if (!paid.remove(req.getProductId())) {
                result.setReturnCode(CANCELED);
                result.setErrMsg("The user cancelled");
            } else {
                try {
                    String token = UUID.randomUUID().toString();
                    JSONObject data = new JSONObject().put("orderId", "hw-" + System.nanoTime())
                            .put("productId", req.getProductId()).put("kind", req.getPriceType())
                            .put("purchaseState", 0).put("purchaseToken", token)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("developerPayload", req.getDeveloperPayload());
                    owned.add(data);
                    games.my.mrgs.backend.ServicesBackend.paid(data.getString("orderId"));
                    result.setReturnCode(0);
                    result.setInAppPurchaseData(data.toString());
                    // This signature is a plain string built from the purchase token, not one the
                    // app could verify with its key as with real purchases.
                    result.setInAppDataSignature("signature-" + token);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Intent payment = new Intent("com.huawei.hms.iap.PAY").putExtra(RESULT + ".code", result.getReturnCode())
                .putExtra(RESULT + ".data", result.getInAppPurchaseData())
                .putExtra(RESULT + ".signature", result.getInAppDataSignature())
                .putExtra(RESULT + ".message", result.getErrMsg());
        return new Task<>(new PurchaseIntentResult(new Status(0, "OK", payment)), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo result = new PurchaseResultInfo();
        if (data == null) {
            result.setReturnCode(CANCELED);
            return result;
        }
        result.setReturnCode(data.getIntExtra(RESULT + ".code", CANCELED));
        result.setInAppPurchaseData(data.getStringExtra(RESULT + ".data"));
        result.setInAppDataSignature(data.getStringExtra(RESULT + ".signature"));
        result.setErrMsg(data.getStringExtra(RESULT + ".message"));
        return result;
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (IapClient.class) {
            for (JSONObject purchase : owned) {
                if (purchase.optInt("kind") == req.getPriceType()) {
                    items.add(purchase.optString("productId"));
                    data.add(purchase.toString());
                    signatures.add("signature-" + purchase.optString("purchaseToken"));
                }
            }
        }
        return new Task<>(new OwnedPurchasesResult(items, data, signatures), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        boolean removed;
        synchronized (IapClient.class) {
            removed = owned.removeIf(p -> p.optString("purchaseToken").equals(req.getPurchaseToken()));
        }
        return removed ? new Task<>(new ConsumeOwnedPurchaseResult(), null)
                : new Task<>(null, new IllegalStateException("Not owned: " + req.getPurchaseToken()));
    }

    /** The subscription manager is Huawei's own screen, which isn't here. */
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        // Always fails, where the real call opens Huawei's subscription screen.
        return new Task<>(null, new IllegalStateException("Huawei's IAP screens are not installed"));
    }
}
