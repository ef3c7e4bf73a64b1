/*
 * Connects the Amazon Appstore in-app purchasing and licensing SDKs to the shared billing provider
 * flow. The constructor registers this object as the purchasing listener and starts licence
 * verification, whose callback sets the sandbox flag later. startPurchase saves the order context
 * under the SDK request id and stores the developer payload by SKU. onPurchaseResponse takes that
 * context back, then reports a pending or failed purchase, or builds a transaction and queues its
 * receipt for server validation. Product queries, restores and fulfilment go through the same SDK,
 * and each result is handed to the base class callbacks.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.drm.model.LicenseResponse;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AmazonBilling extends BillingProvider<AmazonBillingProduct, AmazonTransaction> implements PurchasingListener {

    /**
     * Page that openSubscriptionManager opens through a view intent.
     */
    private static final String MEMBERSHIPS_URL = "https://www.amazon.com/yourmembershipsandsubscriptions";

    /**
     * Order contexts keyed by the request id that purchase returns. An entry lives from
     * startPurchase until onPurchaseResponse removes it, and a response whose id is absent is
     * dropped. A concurrent map keeps puts and removes from different threads consistent.
     */
    private final Map<RequestId, PurchaseRequestContext<AmazonBillingProduct>> pendingPurchases = new ConcurrentHashMap<>();
    /**
     * Developer payloads keyed by SKU. startPurchase writes them. queueReceipt reads them for
     * consumables to recover the user, and onPurchaseUpdatesResponse reads them for restored
     * receipts.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();

    /**
     * Stays false until the licence callback runs, so any receipt queued before then is treated as
     * production.
     */
    private boolean sandboxMode = false;

    public AmazonBilling(@NonNull Context context) {
        super("amazon");

        Preconditions.checkNotNull(context, "Context cannot be null.");

        // Registration routes all PurchasingService responses to the listener methods below.
        // Enabling pending purchases allows the PENDING status that onPurchaseResponse handles.
        PurchasingService.registerListener(context, this);
        PurchasingService.enablePendingPurchases();

        // The result comes back through the callback, which calls updateSandboxMode, so the
        // constructor returns before sandboxMode is known.
        LicensingCallback licensingCallback = new LicensingCallback(this);
        LicensingService.verifyLicense(context, licensingCallback);
    }

    /**
     * Compares the SDK mode name reported by LicensingService with SANDBOX. Because equals is
     * called on the constant, a null mode or any other mode yields false.
     */
    void updateSandboxMode(LicenseResponse licenseResponse) {
        String sdkMode = LicensingService.getAppstoreSDKMode();
        sandboxMode = AppstoreSDKModes.SANDBOX.name().equals(sdkMode);
    }

    @Override
    protected void queueReceipt(@NonNull AmazonBillingProduct product, @NonNull AmazonTransaction transaction) {
        // Product details that go into the POST fields under the product key.
        MRGSMap productForRequest = new MRGSMap();
        productForRequest.put("localizedDescription", product.getDescription());
        productForRequest.put("localizedTitle", product.getTitle());
        productForRequest.put("price", product.getPrice());
        productForRequest.put("productIdentifier", product.getSku());

        // The body has three sections: GET query fields, POST fields and SENDING_PARAMS.
        MRGSMap purchaseBody = new MRGSMap();
        MRGSMap getFields = new MRGSMap();
        getFields.put("action", "BankCheckReceipt");
        getFields.put("sq", product.getSku());

        purchaseBody.put("GET", getFields);

        MRGSMap postFields = new MRGSMap();
        postFields.put("transactionIdentifier", product.getSku());
        postFields.put("transactionId", transaction.getTransactionId());
        postFields.put("transactionUser", transaction.getUserId2());
        postFields.put("product", productForRequest);
        postFields.put("platform", "Android");
        postFields.put("billing", "amazon");

        // For consumables, the user saved with this SKU's payload wins, then the current user,
        // then an empty string. Other types use the current user or an empty string.
        if (product.getType().equals("cons")) {
            String userId = payloadStorage.retrieveUserFromPayload(product.getSku())
                    .orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            postFields.put("userId", userId);
        } else {
            postFields.put("userId", MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        }

        postFields.put("sandbox", sandboxMode);

        // The order id is sent as developerPayload only when it is non-empty; otherwise the key is
        // left out.
        if (MRGSStringUtils.isNotEmpty(transaction.getOrderId())) {
            postFields.put("developerPayload", transaction.getOrderId());
        }
        purchaseBody.put("POST", postFields);

        MRGSMap sendParams = new MRGSMap();
        sendParams.put("SEND_NOW", true);
        sendParams.put("SECURE", true);
        purchaseBody.put("SENDING_PARAMS", sendParams);

        // Sandbox receipts are not sent for validation
        if (sandboxMode) {
            return;
        }

        // Only non-sandbox receipts reach this point. The base class is told the receipt was sent,
        // then the body is buffered with SEND_NOW and SECURE set.
        receiptSent(product, transaction);
        MRGSTransferManager.addToSendingBuffer(purchaseBody);
    }

    /**
     * Writes a debug log line of the call, then starts the activity only if the intent is
     * non-null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, android.content.Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    @Override
    @NonNull
    public HttpRequest createRequest(@NonNull AmazonBillingProduct product, @NonNull AmazonTransaction transaction) throws Exception {
        return null;
    }

    @Override
    public void restorePurchases() {
        // Passing true asks the SDK for the full receipt history rather than only the changes
        // since the last call. The results arrive in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void startPurchase(@NonNull Activity activity,
                              @NonNull PurchaseRequestContext<AmazonBillingProduct> orderInfo) {
        String productId = orderInfo.getProduct().getSku();
        // The payload is stored before the purchase starts so that queueReceipt and restores can
        // find it by SKU. A later purchase of the same SKU uses the same key.
        payloadStorage.putPayload(productId, orderInfo.getDeveloperPayload());
        BillingMetrics.logPurchasingEvent();
        RequestId requestId = PurchasingService.purchase(productId);
        // The context is saved under the returned request id so that onPurchaseResponse can match
        // the answer to this order.
        pendingPurchases.put(requestId, orderInfo);
    }

    @MainThread
    @Override
    public void fulfillPurchase(@NonNull AmazonBillingProduct product,
                                @NonNull AmazonTransaction transaction,
                                @NonNull ValidationResultV2 result) {
        // An exception from either the fulfilment notice or onPurchaseFulfilled becomes a failure
        // with code 0. It logs a consuming-failed metric and calls onPurchaseFailed with the same
        // transaction and result.
        try {
            PurchasingService.notifyFulfillment(transaction.getTransactionId(), FulfillmentResult.FULFILLED);
            onPurchaseFulfilled(product, transaction, result);
        } catch (Exception e) {
            MRGSError error = MRGSBillingError.MRGSBillingError(0, e.getMessage());
            BillingMetrics.logConsumingFailedEvent();
            onPurchaseFailed(error, product, transaction, result);
        }
    }

    @Override
    public void queryProducts(@NonNull Set<? extends MRGSPair<String, String>> productIds) {
        // Only the first element of each pair is used as the SKU, and the set drops duplicates. So
        // pairs (a, x), (a, y), (b, z) request just a and b. The answer arrives in
        // onProductDataResponse.
        Set<String> skus = new HashSet<>();
        for (MRGSPair<String, String> pair : productIds) {
            skus.add(pair.first);
        }
        PurchasingService.getProductData(skus);
    }

    @Override
    public void isBillingAvailable(@NonNull Context context,
                                   @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
        // With a null callback nothing is reported; otherwise the answer is given synchronously.
        if (callback != null) {
            callback.onAvailable(isBillingAvailable(context));
        }
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        try {
            // Availability here means only that the SDK class can be loaded; it does not check the
            // device or the store.
            Class.forName("com.amazon.device.iap.PurchasingService");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // Any status other than SUCCESSFUL fails the whole query, with the status ordinal as the
        // error code.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            onProductsQueryFailed(MRGSBillingError.amazon(response.getRequestStatus().ordinal(), "Couldn't query products, cause: " + response));
            return;
        }

        Map<String, com.amazon.device.iap.model.Product> data = response.getProductData();
        // Products come from the values of the response map, in the map's iteration order.
        List<AmazonBillingProduct> products = new ArrayList<>(data.size());
        for (com.amazon.device.iap.model.Product product : data.values()) {
            products.add(new AmazonBillingProduct(product));
        }

        // A null unavailable list becomes an empty one, so onProductsQueried always receives a
        // list.
        List<String> unavailableSkus = new LinkedList<>();
        if (response.getUnavailableSkus() != null) {
            unavailableSkus.addAll(response.getUnavailableSkus());
        }

        onProductsQueried(products, unavailableSkus);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // remove both fetches and clears the entry. A second response with the same id finds
        // nothing and is only logged.
        PurchaseRequestContext<AmazonBillingProduct> orderInfo = pendingPurchases.remove(response.getRequestId());
        if (orderInfo == null) {
            MRGSLog.d("MRGSBilling Couldn't complete purchase, cause original request was lost.");
            return;
        }

        AmazonBillingProduct product = orderInfo.getProduct();
        Receipt receipt = response.getReceipt();
        UserData userData = response.getUserData();
        String payload = orderInfo.getDeveloperPayload();

        // PENDING must be tested before the success check. It is also not SUCCESSFUL, so it would
        // otherwise be reported as a failure.
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.PENDING) {
            AmazonTransaction transaction = new AmazonTransaction(receipt, userData, payload);
            BillingMetrics.logPendingEvent();
            onPurchasePending(product, transaction);
            return;
        }

        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // Failures carry no transaction or validation result; the mapper supplies the code and
            // message.
            MRGSError error = MRGSBillingError.amazon(AmazonErrorMapper.getErrorCode(response), AmazonErrorMapper.getErrorMessage(response));
            BillingMetrics.logFailedEvent();
            onPurchaseFailed(error, product, null, null);
            return;
        }

        // A successful purchase is not fulfilled here; its receipt is queued for validation.
        BillingMetrics.logPurchasedEvent();
        AmazonTransaction transaction = new AmazonTransaction(receipt, userData, payload);
        queueReceipt(product, transaction);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        List<AmazonTransaction> transactions = new ArrayList<>();
        // A null or unsuccessful response still calls onPurchasesRestored with an empty list, so a
        // restore always gets an answer.
        if (response == null
                || response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            MRGSLog.d("MRGSBilling restore transaction failed, cause: " + response);
            onPurchasesRestored(transactions);
            return;
        }

        List<Receipt> receipts = response.getReceipts();
        // Every receipt shares the response's user data. Its payload is looked up by SKU and
        // defaults to an empty string when none was stored.
        if (receipts != null) {
            for (Receipt receipt : receipts) {
                String productId = receipt.getSku();
                UserData userData = response.getUserData();
                String payload = payloadStorage.getPayload(productId).orElse("");
                transactions.add(new AmazonTransaction(receipt, userData, payload));
            }
        }

        onPurchasesRestored(transactions);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        // Opens the memberships page with an ACTION_VIEW intent through the helper above.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MEMBERSHIPS_URL));
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }
}
