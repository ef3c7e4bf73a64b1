/*
 * Implements MRGS billing on the Facebook cloud-gaming InAppPurchaseClient: loading products,
 * buying, server validation, consuming and restoring owned purchases. A purchase goes from
 * startPurchase through a shared availability check to InAppPurchaseClient.purchase.
 * completePurchase then either answers from stored validated transactions or sends a receipt to
 * the MRGS server. The validation callbacks requestSuccess and requestFail look the purchase up
 * among the service's purchases, consume it if needed and post the result. A restore loads owned
 * purchases into purchaseQueue and feeds each one through the same completion path, with
 * finishPurchase counting them down; every delegate notification is posted to the UI thread.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import cloudgaming.InAppPurchaseClient;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.FacebookPurchase;
import games.my.mrgs.billing.internal.FacebookSkuProduct;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.billing.internal.ValidatedTransaction;
import games.my.mrgs.billing.internal.TransactionStorage;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class FacebookCloudBilling extends MRGSBilling implements OnPurchaseValidationListener {

    private static final String TAG = "f";
    /**
     * Value compared with the b() of a purchase error; a match is reported to the delegate's
     * cancelled callback instead of the failed one.
     */
    private static final int USER_CANCELED_CODE = 2581004;

    private final Context context;

    /**
     * Empty until setDelegate is called; every notify method checks it, so events that arrive with
     * no delegate set are dropped.
     */
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    /**
     * When true, each successful product load triggers restoreTransaction from
     * notifyProductsResponse.
     */
    private boolean autoRestore;
    /**
     * Set while a restore runs: it blocks a second restoreTransaction and makes finishPurchase
     * count down purchaseQueue. Volatile because it is read and cleared from callbacks on other
     * threads, including RestoreCallback.
     */
    volatile boolean restoring;

    /**
     * Loaded products keyed by sku; a later load replaces an entry with the same sku. Purchases of
     * skus missing here fail, and restored purchases of such skus are skipped.
     */
    private final Map<String, FacebookSkuProduct> products = new ConcurrentHashMap<>();

    /**
     * Owned purchases of the current restore; finishPurchase uses it only as a countdown of
     * outstanding results.
     */
    final ConcurrentLinkedQueue<FacebookPurchase> purchaseQueue = new ConcurrentLinkedQueue<>();
    /**
     * Most recent purchase request; requestFail falls back to its product id when the server
     * reports no sku.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseRequest> pendingRequest = Optional.empty();
    /**
     * Result built in completePurchase while its receipt is being validated. buildPurchaseResult
     * reuses its transaction and payload when the transaction id matches.
     */
    private Optional<MRGSBillingEntities.MRGSBankPurchaseResult> pendingResult = Optional.empty();

    /**
     * Callbacks waiting on one shared onReady query; guarded by its own monitor and drained in
     * onAvailabilityResponse.
     */
    private final List<BiConsumer<Boolean, String>> availabilityCallbacks = new ArrayList<>();
    /**
     * True while an onReady query is outstanding, so further checks join that query instead of
     * issuing another.
     */
    private volatile boolean availabilityRequested = false;

    /**
     * Developer payload per sku, stored in startPurchase. It is read back when reporting failures
     * and by sendReceipt for consumables.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();
    /**
     * Validated non-consumable transactions keyed by transaction id and user id; completePurchase
     * checks it to skip a second server validation. It is built with a supplier of the MRGS server
     * time.
     */
    private final TransactionStorage transactionStorage = new TransactionStorage(() -> currentServerTime());
    /**
     * Skus whose receipt has been queued for server validation and not yet answered. sendReceipt
     * skips a sku already listed, so at most one receipt per sku is in flight.
     */
    private final List<String> pendingSkus = Collections.synchronizedList(new ArrayList<>());

    FacebookCloudBilling(@NonNull Context context) {
        this.context = context;
    }

    /**
     * This overload answers true without asking the service; the callback overload performs the
     * real readiness query.
     */
    @Override
    public boolean isBillingAvailable(Context _context) {
        return true;
    }

    private static Long currentServerTime() {
        return (long) MRGService.getInstance().getServerTime();
    }

    /**
     * Uses the application context from MRGService, so the instance does not hold on to an
     * Activity.
     */
    @NonNull
    public static FacebookCloudBilling create() {
        return new FacebookCloudBilling(MRGService.getAppContext());
    }

    @Override
    public void redeemPromoCode(String s) {
        //not implemented yet
    }

    /**
     * Takes effect on the next successful product load; see notifyProductsResponse.
     */
    @Override
    public void autoRestoreTransactions(boolean b) {
        MRGSLog.d(TAG + " autoRestoreTransactions is " + (b ? "enabled" : "disabled"));

        autoRestore = b;
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        MRGSLog.d("Not supported yet for facebook-cloud billing");
    }

    /**
     * A null callback makes this a no-op, and no readiness query is started.
     */
    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
        MRGSLog.function();

        if (callback != null) {
            checkAvailability(context, (available, message) -> invokeAvailabilityCallback(callback, available, message));
        }
    }

    @Override
    public void buyItem(String sku) {
        MRGSLog.function();
        buyItem(sku, "");
    }

    /**
     * Owned purchases are matched against the products map, so products must be loaded first. With
     * none loaded it returns without notifying the delegate.
     */
    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();

        if (products.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty");
            return;
        }

        if (restoring) {
            MRGSLog.d("restoreTransaction is already running");
            return;
        }
        // Set before the asynchronous availability check so that a second call made in the
        // meantime is rejected. onRestoreAvailability and RestoreCallback clear it when the
        // restore ends early.
        restoring = true;

        // Uses the MRGSBillingAvailableCallback overload, which joins the shared availability
        // query.
        isBillingAvailable(context, available -> onRestoreAvailability(available));
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        MRGSLog.function();
        // Passing null clears the delegate, and later events are then dropped.
        this.delegate = Optional.ofNullable(delegate);
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        MRGSLog.function();
        // Returns a snapshot copy, so later loads don't change the caller's list.
        return new ArrayList<MRGSBillingProduct>(products.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String s) {
        return findProduct(s).orElse(null);
    }

    @Override
    public String getBillingName() {
        return "facebook-cloud";
    }

    /**
     * Clears leftovers from an earlier restore before collecting, because finishPurchase counts
     * down the queue's length. The collector gets a read-only view of the products map, which it
     * uses to set each purchase's type.
     */
    void onRestoreAvailability(boolean available) {
        if (!available) {
            restoring = false;
            MRGSLog.d("restoreTransaction failed, case service unavailable");
            return;
        }
        purchaseQueue.clear();
        new OwnedPurchasesCollector(context, Collections.unmodifiableMap(products)).collect(new RestoreCallback(this));
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();

        // An empty request is rejected at once, without querying the service, and the error
        // response is posted to the UI thread.
        if (request.isEmpty()) {
            postProductsError(BankProductsResponse.newInstance(
                    MRGSBillingError.MRGSBillingError(
                            3,
                            "productsRequest with empty products")));
            return;
        }
        checkAvailability(context, (available, message) -> onProductsAvailability(request, available, message));
    }

    /**
     * Failure callback of server validation. When the server gives no sku, the sku of the last
     * purchase request is used. A known sku is released from pendingSkus so a later receipt for it
     * can be sent; an unknown one clears the whole list, since no single entry can be matched.
     */
    @Override
    public void requestFail(int code, String errorText, String sku, MRGSMap productInfoMap) {
        if (sku == null && pendingRequest.isPresent()) {
            sku = pendingRequest.get().getProductId();
        }
        Optional<FacebookSkuProduct> productOptional = findProduct(sku);
        if (productOptional.isPresent()) {
            pendingSkus.remove(sku);
        } else {
            pendingSkus.clear();
        }

        reportPurchaseFailure(MRGSBillingError.MRGSBillingError(code, errorText),
                productOptional.isPresent() ? productOptional.get() : null);
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        MRGSLog.function();

        // A null sku fails right away with no product attached; an unknown sku is rejected later,
        // in startPurchase.
        if (sku == null) {
            reportPurchaseFailure(MRGSBillingError.MRGSBillingError(
                    3, "Sku can not be null"), null);
            return;
        }

        startPurchase(new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload));
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        if (request == null) {
            reportPurchaseFailure(MRGSBillingError.MRGSBillingError(
                    3, "MRGSBankPurchaseRequest can not be null"), null);
            return;
        }
        startPurchase(request);
    }

    /**
     * Success callback of server validation. The sku is released from pendingSkus, then
     * validatePurchase checks the purchase against the service's purchase list on a background
     * thread. An unknown sku clears all pending skus and fails with a placeholder BillingProduct.
     */
    @Override
    public void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap serverResponse) {
        MRGSLog.d(TAG + " requestSuccess answer: " + result.getMessage());

        String sku = result.getProductId();
        FacebookSkuProduct product = findProduct(sku).orElse(null);
        if (product == null) {
            MRGSError error = MRGSBillingError.MRGSBillingError(3,
                    "Unknown sku: " + sku);
            pendingSkus.clear();
            reportPurchaseFailure(error, new BillingProduct(sku));
            return;
        }
        pendingSkus.remove(sku);
        validatePurchase(product, result);
    }

    /**
     * Handles the outcome of InAppPurchaseClient.purchase. A null response or a null JSON body
     * fails. An error whose b() equals USER_CANCELED_CODE becomes a cancel, and any other error a
     * failure, each logged to BillingMetrics.
     */
    public void onPurchaseResponse(@NonNull FacebookSkuProduct product, @Nullable GraphResponse response) {
        MRGSLog.function();

        if (response == null) {
            MRGSLog.d(TAG + " Purchase response is null");
            reportPurchaseFailure(MRGSBillingError.facebookError(1,
                    "Purchase response is null"), product);
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            if (error.b() == USER_CANCELED_CODE) {
                BillingMetrics.logCanceledEvent();
                notifyPurchaseCanceled(product, error);
            } else {
                MRGSLog.d(TAG + " InAppPurchaseLibrary.purchase, failed: " + error);
                BillingMetrics.logFailedEvent();
                reportPurchaseFailure(MRGSBillingError.facebookError(error.b(), error.c()), product);
            }
            return;
        }
        final JSONObject jPurchase = response.getJSONObject();
        if (jPurchase == null) {
            MRGSLog.d(TAG + " InAppPurchaseLibrary.purchase, jPurchase is null");
            reportPurchaseFailure(MRGSBillingError.facebookError(0, "purchase response is null"), product);
            return;
        }

        // Only a purchase with a JSON body counts as purchased; it then takes the same completion
        // path as restored purchases.
        BillingMetrics.logPurchasedEvent();
        handleRestoredPurchase(FacebookPurchase.fromJson(jPurchase));
    }

    /**
     * Consumes with the purchaseToken that completePurchase stored on the product, not the token
     * of purchaseRecord, so completePurchase must already have run for this sku.
     */
    void consumePurchase(FacebookSkuProduct product,
                         FacebookPurchase purchaseRecord,
                         ValidationResultV2 result) {
        InAppPurchaseClient.consumePurchase(context, product.purchaseToken,
                response -> onConsumeResponse(product, purchaseRecord, result, response));
    }

    /**
     * Fetches the service's purchase list so that onUnconsumedPurchases can find the record for
     * this sku.
     */
    void verifyPurchase(FacebookSkuProduct product, ValidationResultV2 result) {
        InAppPurchaseClient.getPurchases(context, response -> onUnconsumedPurchases(product, result, response));
    }

    /**
     * When the service is unavailable, its message is used if present, otherwise a fixed text.
     */
    private void onProductsAvailability(MRGSBillingEntities.MRGSBankProductsRequest request, Boolean available, String message) {
        if (!available) {
            postProductsError(BankProductsResponse.newInstance(
                    MRGSBillingError.MRGSBillingError(1,
                            message != null ? message : "requestProductsInfoWithRequest failed, case service unavailable")));
            return;
        }
        new ProductCollector(context, request).collect(new ProductsCallback(this, request));
    }

    /**
     * Both new and restored purchases arrive here. The product entry is updated in place with this
     * purchase's ids, raw JSON and token, which consumePurchase later reads. If a validated
     * transaction for the same transaction id and current user was stored earlier, its data is
     * merged in and success is posted at once. Otherwise the result is parked in pendingResult and
     * the receipt is sent for server validation.
     */
    private void completePurchase(@NonNull FacebookPurchase purchaseRecord) {
        MRGSLog.function();

        String sku = purchaseRecord.getProductId();
        Optional<FacebookSkuProduct> item = findProduct(sku);
        if (!item.isPresent()) {
            // The failure carries a null product, since getProductInfo repeats the same lookup
            // that just failed.
            reportPurchaseFailure(
                    MRGSBillingError.MRGSBillingError(3,
                            "[MRGS] purchaseComplete failed, case product item is null"),
                    getProductInfo(sku));
            return;
        }

        FacebookSkuProduct product = item.get();
        product.transactionId = purchaseRecord.getTransactionId();
        product.rawPurchaseInfo = purchaseRecord.getJson().toString();
        product.purchaseToken = purchaseRecord.getPurchaseToken();

        final String dataSignature = purchaseRecord.getSignature();
        final String payload = purchaseRecord.getDeveloperPayload();

        logSignature(dataSignature, payload);

        final BankTransaction bankTransaction = new BankTransaction();
        bankTransaction.setTransactionId(purchaseRecord.getTransactionId());
        bankTransaction.setRawPurchaseResult(purchaseRecord.getJson().toString());
        bankTransaction.setSignature(dataSignature);
        bankTransaction.setOriginalPurchaseTime(purchaseRecord.getPurchaseTime());

        Optional<MRGSBillingEntities.MRGSBankPurchaseResult> result = Optional.of(
                new BankPurchaseResult(product.getSku(), product, bankTransaction, payload));

        // Look up transaction data saved by an earlier purchase
        String transactionId = bankTransaction.getTransactionId();
        // A missing user becomes an empty string, so lookups made without a user only match
        // transactions saved without one.
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        ValidatedTransaction account = transactionStorage.findTransaction(transactionId, userId);
        if (account != null) {
            // We already have the info we need on our internal transaction storage
            BillingUtils.mergeTransactionData(bankTransaction, new ValidationResultV2(account));
            postPendingResult(result);
        } else {
            // Overwrites any earlier parked result, so only the latest purchase's transaction can
            // later be reused by buildPurchaseResult.
            pendingResult = result;
            sendReceipt(product, purchaseRecord, payload);
        }
    }

    /**
     * Queues a BankCheckReceipt for the MRGS server; the answer comes back through requestSuccess
     * or requestFail. Nothing is sent while the sku is still listed in pendingSkus.
     */
    private void sendReceipt(@NonNull FacebookSkuProduct product,
                             @NonNull FacebookPurchase result, String developerPayload) {

        if (!pendingSkus.contains(product.getSku())) {
            final MRGSRequest.BankCheckReceipt params2Send = new MRGSRequest.BankCheckReceipt(false);
            String price = result.getPrice();
            // The price is set only when the record carries one; for example "4.99" is parsed to
            // 4.99 and sent with the record's currency.
            if (MRGSStringUtils.isNotEmpty(price)) {
                params2Send.setPrice(Double.parseDouble(price), result.getCurrency());
            }
            params2Send
                    .setProductDescription(product.getDescription())
                    .setProductTitle(product.getTitle())
                    .setProductSku(product.getSku())
                    .setTransactionReceipt(result.getSignature())
                    .setTransactionId(result.getTransactionId())
                    .setDeveloperPayload(developerPayload)
                    .setBilling(getBillingName());

            // For "cons" products the user id comes from the payload stored at purchase time,
            // falling back to the current user and then to an empty string. Other types use the
            // current user.
            if (product.type.equals("cons")) {
                params2Send.setUserId(payloadStorage.retrieveUserFromPayload(result.getProductId())
                        .orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")));
            } else {
                params2Send.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            }
            params2Send.setProductType(product.getType());

            MRGSLog.vp("billing params2Send = " + params2Send.build());
            // The mark is removed again by requestSuccess or requestFail.
            pendingSkus.add(result.getProductId());
            MRGSTransferManager.addToSendingBuffer(params2Send);
            MRGSLog.d("Product info was send");
        }
    }

    /**
     * Called by ProductsCallback for every loaded product; replaces any entry with the same sku.
     */
    void addProduct(@NonNull FacebookSkuProduct product) {
        MRGSLog.function();

        MRGSLog.d("add item sku: " + product.getSku() + "; item: " + product);
        products.put(product.getSku(), product);
        MRGSLog.d("size: " + products.size());
    }

    /**
     * Null or unknown skus give an empty Optional rather than an exception.
     */
    @NonNull
    private Optional<FacebookSkuProduct> findProduct(String sku) {
        MRGSLog.function();

        if (sku != null && products.containsKey(sku)) {
            FacebookSkuProduct product = products.get(sku);
            MRGSLog.d("getProductInfoInternal item is: " + product);
            return Optional.ofNullable(product);
        }
        MRGSLog.d("getProductInfoInternal item is: " + null);
        return Optional.empty();
    }

    /**
     * Check billing availability and report the result through the given callback.
     *
     * @param context  - current context
     * @param callback - callback to report the result
     */
    private void checkAvailability(@NonNull Context context, @Nullable BiConsumer<Boolean, String> callback) {
        if (callback != null) {
            synchronized (availabilityCallbacks) {
                availabilityCallbacks.add(callback);
            }
            if (!availabilityRequested) {
                availabilityRequested = true;
                InAppPurchaseClient.onReady(context, response -> onAvailabilityResponse(response));
            }
        }
    }

    /**
     * The waiters are copied and cleared, and the flag reset, under the lock before any is called.
     * A callback that starts a new check therefore issues a fresh query instead of joining the
     * finished one.
     */
    private void onAvailabilityResponse(GraphResponse response) {

        MRGSLog.d(TAG + " isBillingAvailable response: " + response);

        List<BiConsumer<Boolean, String>> callbackList;

        synchronized (availabilityCallbacks) {
            callbackList = new ArrayList<>(availabilityCallbacks);
            availabilityCallbacks.clear();
            availabilityRequested = false;
        }

        // On error every waiter gets false with the response text. The response is then logged and
        // sent with MRGSPayLog, and any exception from that logging is caught.
        if (response.getError() != null) {
            for (BiConsumer<Boolean, String> callback : callbackList) {
                callback.accept(false, response.toString());
            }
            try {
                MRGSPayLog.log("isBillingAvailable", "InAppPurchaseLibrary.onReady: " + response);
                MRGSPayLog.instance().sendToServer("InAppPurchaseLibrary");
            } catch (Throwable e) {
                MRGSLog.error(e.toString());
            }

        } else {
            // For example {} gives true, while a null body or any non-empty object gives false.
            JSONObject available = response.getJSONObject();
            // Available call returns {} object in case of we can make purchases
            boolean isAvailable = available != null && available.length() == 0;
            for (BiConsumer<Boolean, String> callback : callbackList) {
                callback.accept(isAvailable, null);
            }
        }
    }

    /**
     * Continues startPurchase after the readiness check. When the service is unavailable,
     * restoring is cleared as well and the purchase fails. Otherwise the purchase is started with
     * the request's payload, or null if it has none.
     */
    private void onPurchaseAvailability(FacebookSkuProduct product, MRGSBillingEntities.MRGSBankPurchaseRequest request, Boolean available, String message) {
        if (!available) {
            restoring = false;
            reportPurchaseFailure(
                    MRGSBillingError.MRGSBillingError(1,
                            message != null ? message : "buyItem failed, case service unavailable"), product);
            return;
        }

        String sku = product.getSku();
        String developerPayload = request.getDeveloperPayload().orElse(null);
        BillingMetrics.logPurchasingEvent();

        InAppPurchaseClient.purchase(context, sku, developerPayload, response -> onPurchaseCompleted(product, response));
    }

    private void onPurchaseCompleted(FacebookSkuProduct product, GraphResponse response) {
        MRGSLog.d(TAG + " InAppPurchaseLibrary.purchase, onCompleted");

        onPurchaseResponse(product, response);
    }

    /**
     * Last step for a purchase that still had to be consumed. Null or error responses fail the
     * purchase. For any type other than "cons", the validated server JSON is saved under the
     * transaction id and current user, so completePurchase can later skip re-validation of it. The
     * result is then rebuilt against pendingResult and posted.
     */
    private void onConsumeResponse(FacebookSkuProduct product,
                                   FacebookPurchase purchaseRecord,
                                   ValidationResultV2 result,
                                   GraphResponse response) {
        if (response == null) {
            reportPurchaseFailure(MRGSBillingError.facebookError(1,
                    "InAppPurchaseLibrary.consumePurchase, failed: response is null"), product);
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            MRGSLog.d(TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
            reportPurchaseFailure(MRGSBillingError.facebookError(error.b(), error.c()), product);
            return;
        }

        // Store data on our internal transaction storage.
        if (!product.type.equals("cons")) {
            String accountId = purchaseRecord.getTransactionId();
            String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
            JSONObject originalTransaction = result.getOriginalJson();
            transactionStorage.saveTransaction(new ValidatedTransaction(accountId, userId, originalTransaction));
        }

        postPendingResult(Optional.ofNullable(
                  buildPurchaseResult(product, result, purchaseRecord, pendingResult)));
    }

    /**
     * Looks in the service's purchase list for the first record whose product id equals this sku;
     * entries that fail to parse are skipped. If two records share the sku, the earlier one in the
     * array wins. A null list or no match fails the purchase.
     */
    private void onUnconsumedPurchases(FacebookSkuProduct product,
                                   ValidationResultV2 result,
                                   GraphResponse response) {
        if (response == null) {
            reportPurchaseFailure(MRGSBillingError.facebookError(1,
                    "InAppPurchaseLibrary.consumePurchase, failed: response is null"), product);
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            MRGSLog.d(TAG + " InAppPurchaseLibrary.consumePurchase, failed: " + error);
            reportPurchaseFailure(MRGSBillingError.facebookError(error.b(), error.c()), product);
            return;
        }

        
        JSONArray unconsumedJsonPurchases = response.getJSONArray();
        if (unconsumedJsonPurchases == null) {
            reportPurchaseFailure(MRGSBillingError.facebookError(1,
                    "InAppPurchaseLibrary.getPurchases didn't have unconsumed purchases"), product);
            return;
        }

        FacebookPurchase purchaseRecord = null;
        for (int i = 0; i < unconsumedJsonPurchases.length(); i++) {
            try {
                FacebookPurchase recordCandidate = FacebookPurchase.fromJson(unconsumedJsonPurchases.getJSONObject(i));
                if (product.getSku().equals(recordCandidate.getProductId())) {
                    purchaseRecord = recordCandidate;
                    break;
                }
            } catch (Throwable e) {
                MRGSLog.d(TAG + " couldn't parse unconsumed purchase: " + e);
            }
        }

        if (purchaseRecord == null) {
            reportPurchaseFailure(MRGSBillingError.facebookError(1,
                    "InAppPurchaseLibrary.getPurchases didn't contain expected purchase"), product);
            return;
        }

        // An already consumed record is finished directly, saving non-"cons" transactions as
        // onConsumeResponse does; otherwise it is consumed first on a background thread.
        if (purchaseRecord.isConsumed()) {
            // Store data on our internal transaction storage.
            if (!product.type.equals("cons")) {
                String accountId = purchaseRecord.getTransactionId();
                String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
                JSONObject originalTransaction = result.getOriginalJson();
                transactionStorage.saveTransaction(new ValidatedTransaction(accountId, userId, originalTransaction));
            }

            postPendingResult(Optional.ofNullable(
                    buildPurchaseResult(product, result, purchaseRecord, pendingResult)));
        } else {
            consumeRecord(product, purchaseRecord, result);
        }
    }

    /**
     * Moves the consume call off the calling thread; its response continues in onConsumeResponse.
     */
    private void consumeRecord(@NonNull FacebookSkuProduct product,
                               @NonNull FacebookPurchase purchaseRecord,
                               @NonNull ValidationResultV2 productResultV2) {
        MRGSLog.function();

        ThreadUtils.invokeInBackground(() ->
                consumePurchase(product, purchaseRecord, productResultV2));
    }

    /**
     * The parked transaction and its payload are reused only when it is a BankTransaction with the
     * record's transaction id. For example, parked id A and record id B give a fresh transaction
     * built from record B with B's payload. In both cases the validation result is merged in
     * before the transaction is wrapped.
     */
    @NonNull
    private BankPurchaseResult buildPurchaseResult(@NonNull MRGSBillingProduct product,
                                                   @NonNull ValidationResultV2 result,
                                                   @NonNull FacebookPurchase purchaseRecord,
                                                   @NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> originalResult) {

        String sku = product.getSku();
        BankTransaction transaction = null;
        String payload = "";
        if (originalResult.isPresent() && originalResult.get().getTransaction() instanceof BankTransaction) {
            transaction = (BankTransaction) originalResult.get().getTransaction();
            if (!transaction.getTransactionId().equals(purchaseRecord.getTransactionId())) {
                transaction = null;
            } else {
                payload = originalResult.get().getDeveloperPayload();
            }
        }
        if (transaction == null) {
            transaction = new BankTransaction();
            transaction.setTransactionId(purchaseRecord.getTransactionId());
            transaction.setRawPurchaseResult(purchaseRecord.getJson().toString());
            transaction.setSignature(purchaseRecord.getSignature());
            transaction.setOriginalPurchaseTime(purchaseRecord.getPurchaseTime());
            payload = purchaseRecord.getDeveloperPayload();
        }
        BillingUtils.mergeTransactionData(transaction, result);

        return new BankPurchaseResult(sku, product, transaction, payload);
    }

    /**
     * Checks run in order: known sku, current activity, signed-in user, payload size; the first
     * failing check reports a failure and stops. The request is stored in pendingRequest before
     * any check, so requestFail can recover its sku.
     */
    private void startPurchase(@NonNull MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();

        pendingRequest = Optional.of(request);
        MRGService service = MRGService.getInstance();
        Activity activity = service.getCurrentActivity();
        Optional<FacebookSkuProduct> productOptional = findProduct(request.getProductId());
        if (!productOptional.isPresent()) {
            reportPurchaseFailure(
                    MRGSBillingError.MRGSBillingError(3,
                            "Invalid SKU: " + request.getProductId()),
                    new BillingProduct(request.getProductId()));
            return;
        }
        FacebookSkuProduct product = productOptional.get();
        
        // The activity is checked after the sku, so an unknown sku fails with a placeholder
        // BillingProduct even when there is no activity.
        if (activity == null) {
            reportPurchaseFailure(MRGSBillingError.MRGSBillingError(
                    1, "[MRGS] BuyItem: activity is null"), product);
            return;
        }

        //Authorization is required
        if (!MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
            reportPurchaseFailure(
                    MRGSBillingError.MRGSBillingError(2,
                            "[MRGS] BuyItem: current user is unknown! Payment is not available!"), product);
            return;
        }

        final String extId = request.getDeveloperPayload().orElse(null);
        // The limit counts bytes in the platform charset, not characters. With UTF-8 on Android,
        // 200 Cyrillic letters are 400 bytes and are rejected, while 255 ASCII characters pass.
        if (extId != null && extId.getBytes().length > 255) {
            reportPurchaseFailure(MRGSBillingError.MRGSBillingError(1,
                    "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"), product);
            return;
        }

        // Stored before the availability check so that failure reports and consumable receipts can
        // read it back.
        payloadStorage.putPayload(request.getProductId(), extId);

        checkAvailability(context, (available, message) ->
                onPurchaseAvailability(product, request, available, message));
    }

    /**
     * Runs verifyPurchase on a background thread; its callback continues in onUnconsumedPurchases.
     */
    private void validatePurchase(@NonNull FacebookSkuProduct product, @NonNull ValidationResultV2 result) {
        MRGSLog.function();

        ThreadUtils.invokeInBackground(() -> verifyPurchase(product, result));
    }

    /**
     * Entry point for both restored purchases from RestoreCallback and fresh ones from
     * onPurchaseResponse.
     */
    void handleRestoredPurchase(@NonNull FacebookPurchase purchaseRecord) {
        MRGSLog.function();

        completePurchase(purchaseRecord);
    }

    private void logSignature(String dataSignature, String payload) {
        MRGSLog.vp("dataSignature = " + dataSignature);
        MRGSLog.vp("payload = " + payload);
    }

    void postProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsResponse(response));
    }

    void postProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsError(response));
    }

    /**
     * Auto restore starts only after the delegate has seen the products, so restored purchases
     * resolve against the freshly loaded map.
     */
    private void notifyProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsResponse(response);
        }

        if (autoRestore) {
            restoreTransaction();
        }
    }

    private void notifyProductsError(MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsError(response);
        }
    }

    /**
     * Common failure path. It logs the error text to MRGSPayLog and sends it, builds a transaction
     * with TransactionFactory (the product may be null) and adds the payload stored for the sku.
     * The result goes to the delegate's failed callback on the UI thread, which also advances a
     * running restore.
     */
    private void reportPurchaseFailure(MRGSError error, @Nullable MRGSBillingProduct product) {
        MRGSLog.function(true);

        MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), product);
        MRGSPayLog.instance().sendToServer(error.getErrorText());
        String sku = product != null ? product.getSku() : "";
        MRGSBillingEntities.MRGSBankTransaction transaction = TransactionFactory.createTransaction(product);
        // With a null product the lookup key is null; when nothing is stored the payload falls
        // back to an empty string.
        Optional<String> payload = payloadStorage.getPayload(product != null ? product.getSku() : null);
        postFailedPurchase(new BankPurchaseResult(sku, product, transaction, error, payload.orElse("")));
    }

    /**
     * An empty Optional is ignored, so it causes neither a success notice nor a step of the
     * restore countdown.
     */
    void postPendingResult(@NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> resultOptional) {
        if (!resultOptional.isPresent()) {
            return;
        }
        MRGSBillingEntities.MRGSBankPurchaseResult result = resultOptional.get();
        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseSuccess(result));
    }

    private void notifyPurchaseSuccess(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveSuccessfulPurchase(result);
        }
        finishPurchase();
    }

    void postCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseCancelledResult(result));
    }

    /**
     * Cancels use the product's own developerPayload rather than payloadStorage. They go to the
     * cancelled callback, which does not call finishPurchase.
     */
    private void notifyPurchaseCanceled(@NonNull FacebookSkuProduct product, @NonNull FacebookRequestError error) {
        MRGSLog.function();
        MRGSError mrgsError = MRGSBillingError.facebookError(error.b(), "User canceled purchase");
        postCancelledPurchase(new BankPurchaseResult(product.getSku(), product, mrgsError, product.developerPayload));
    }

    private void notifyPurchaseCancelledResult(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveCancelledPurchase(result);
        }
    }

    void postFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        MRGSThreadUtil.runOnUiThread(() -> notifyPurchaseFailed(result));
    }

    private void notifyPurchaseFailed(MRGSBillingEntities.MRGSBankPurchaseResult result) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveFailedPurchase(result);
        }
        finishPurchase();
    }

    /**
     * Outside a restore it does nothing. During a restore each success or failure removes one
     * queue entry, whichever purchase finished, so the queue works as a counter. With 3 restored
     * purchases, the third result empties it, clears restoring and posts
     * onTransactionsRestoreCompleted.
     */
    @MainThread
    private void finishPurchase() {
        if (restoring) {
            purchaseQueue.poll();
            if (purchaseQueue.isEmpty()) {
                restoring = false;
                postRestoreCompleted();
            }
        }
    }

    /**
     * Used by finishPurchase, and by RestoreCallback when nothing was owned.
     */
    final void postRestoreCompleted() {
        MRGSThreadUtil.runOnUiThread(this::notifyRestoreCompleted);
    }

    private void notifyRestoreCompleted() {
        if (delegate.isPresent()) {
            delegate.get().onTransactionsRestoreCompleted();
        }
    }

    /**
     * The message argument is dropped; MRGSBillingAvailableCallback only receives the boolean.
     */
    private static void invokeAvailabilityCallback(MRGSBilling.MRGSBillingAvailableCallback callback,
                                                   Boolean available, String message) {
        callback.onAvailable(available);
    }

    /**
     * Loads owned purchases through InAppPurchaseClient.getPurchases and reports them as
     * FacebookPurchase objects, typed from the loaded products. collect stores the callback before
     * starting the query, so the response handlers have it.
     */
    static final class OwnedPurchasesCollector implements Collector<List<FacebookPurchase>> {
        private static final String TAG = "MRGSFacebookCloudBilling.OwnedPurchasesCollector";
        @NonNull
        private final Context context;
        private Collector.ResultCallback<List<FacebookPurchase>> callback;
        @NonNull
        private final Map<String, FacebookSkuProduct> products;

        public OwnedPurchasesCollector(@NonNull Context context,
                                       @NonNull Map<String, FacebookSkuProduct> products) {
            this.context = context;
            this.products = products;
        }

        @Override
        public void collect(@NonNull Collector.ResultCallback<List<FacebookPurchase>> callback) {
            this.callback = callback;

            loadOwnedPurchases();
        }

        private void loadOwnedPurchases() {
            InAppPurchaseClient.getPurchases(context, response -> onOwnedPurchasesResponse(response));
        }

        private void onOwnedPurchasesResponse(GraphResponse response) {
            if (response.getError() != null) {
                onOwnedPurchasesError(response.getError());
            } else {
                JSONArray jsonArray = response.getJSONArray();
                onOwnedPurchasesArray(jsonArray);
            }
        }

        /**
         * A null array is treated as no owned purchases and still reported as success.
         */
        private void onOwnedPurchasesArray(@Nullable JSONArray jsonArray) {
            if (jsonArray != null) {
                final List<FacebookPurchase> purchases = parseOwnedPurchases(jsonArray);
                callback.onSuccess(purchases);
            } else {
                callback.onSuccess(new ArrayList<FacebookPurchase>());
            }
        }

        private void onOwnedPurchasesError(FacebookRequestError error) {
            String message = "MRGSFacebookCloudBilling.OwnedPurchasesCollector error loading transactions. " +
                    "Response message: " + error;
            MRGSLog.error(message);
            callback.onFailed(MRGSBillingError.facebook(error.b(), error.c()));
        }

        @NonNull
        private List<FacebookPurchase> parseOwnedPurchases(@NonNull JSONArray ownedPurchases) {
            final List<FacebookPurchase> results = new ArrayList<>();
            for (int i = 0; i < ownedPurchases.length(); i++) {
                try {
                    FacebookPurchase item = FacebookPurchase.fromJson(ownedPurchases.getJSONObject(i));
                    FacebookSkuProduct product = products.get(item.getProductId());
                    item.setType(product.getType());
                    results.add(item);
                } catch (Throwable e) {
                    String message = TAG + " error parse skuDetails: " + e;
                    MRGSLog.error(message);
                }
            }
            return results;
        }
    }

    /**
     * Loads the service's full product list and tags each product with the type given for its sku
     * in the request.
     */
    static final class ProductCollector implements Collector<List<FacebookSkuProduct>> {
        private static final String TAG = "MRGSFacebookCloudBilling.ProductCollector";

        private final Context context;
        /**
         * Maps each requested sku to its type; a repeated sku keeps the last type given.
         */
        private final Map<String, String> skuTypes = new TreeMap<>();
        private final List<FacebookSkuProduct> products;
        private Collector.ResultCallback<List<FacebookSkuProduct>> callback;

        public ProductCollector(@NonNull Context context,
                                @NonNull MRGSBillingEntities.MRGSBankProductsRequest request) {
            this.context = context;
            this.products = new ArrayList<>(request.getItems().size());
            for (MRGSPair skuType : request.getItems()) {
                skuTypes.put((String) skuType.first, (String) skuType.second);
            }
        }

        @Override
        public void collect(@NonNull Collector.ResultCallback<List<FacebookSkuProduct>> callback) {
            this.callback = callback;

            loadProducts2();
        }

        void loadProducts2() {
            InAppPurchaseClient.loadProducts(context, response -> onProductsResponse(response));
        }

        private void onProductsResponse(GraphResponse response) {
            if (response.getError() != null) {
                onProductsError(response.getError());
            } else {
                final JSONArray jsonArray = response.getJSONArray();
                onProductsArray(jsonArray);
            }
        }

        /**
         * A null array yields an empty list but is still reported as success.
         */
        private void onProductsArray(@Nullable JSONArray jsonArray) {
            if (jsonArray != null) {
                parseProducts(jsonArray);
            }
            callback.onSuccess(products);
        }

        /**
         * Every returned product is kept, including skus not in the request, whose type is then
         * null. Entries that fail to parse are logged and skipped.
         */
        private void parseProducts(@NonNull JSONArray skus) {
            for (int i = 0; i < skus.length(); i++) {
                try {
                    BillingProduct product = FacebookSkuProduct.fromJson(skus.getJSONObject(i));
                    product.setType(skuTypes.get(product.getSku()));
                    ((List) products).add(product);
                } catch (Throwable e) {
                    String message = "MRGSFacebookCloudBilling.ProductCollector error parse skuDetails: " + e;
                    MRGSLog.error(message);
                }
            }
        }

        private void onProductsError(FacebookRequestError error) {
            String message = "MRGSFacebookCloudBilling.ProductCollector error loading skuDetails. " +
                    "Response message: " + error;
            MRGSLog.error(message);
            callback.onFailed(MRGSBillingError.facebook(error.b(), error.c()));
        }
    }
}
