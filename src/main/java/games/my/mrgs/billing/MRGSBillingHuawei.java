/*
 * Implements the MRGS billing contract on top of the Huawei in-app purchase client. It checks that
 * the store is ready, loads product details in batches, starts purchases through a proxy activity,
 * and sends receipts to the MRGS server for validation. After validation it consumes or
 * acknowledges each purchase and then reports it to the delegate. Any call that needs the store
 * goes through runWhenReady, which runs the work on the UI thread or queues it until the readiness
 * check ends. A purchase result arrives in onPurchaseResult, is parsed on a background thread, and
 * either reuses a locally saved validated transaction or is sent as a receipt; the server answers
 * through requestSuccess or requestFail. Products must be loaded first, because purchases,
 * restores and receipts all look them up in loadedProducts.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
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

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.billing.internal.PurchaseResultCallback;
import games.my.mrgs.billing.internal.TransactionStorage;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.billing.internal.ValidatedTransaction;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProxyActivity;
import games.my.mrgs.billing.internal.huawei.StatusFix;
import games.my.mrgs.billing.internal.BillingRequestState;
import games.my.mrgs.billing.internal.ProductTypeParser;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSCollections;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection starter, purchase result callback, billing event listener and server
 * validation listener. Results from the store, from the proxy activity and from the MRGS server
 * therefore all arrive at this one instance and share its fields.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSBillingHuawei
        extends MRGSBilling
        implements ConnectionStarter,
        PurchaseResultCallback,
        BillingEventListener,
        OnPurchaseValidationListener {

    /**
     * Log prefix added to most messages in this class; getTag exposes it to the static nested
     * loader.
     */
    private static final String TAG = "g";
    /**
     * Upper bound on product ids in one obtainProductInfo request; enqueueBatches splits longer
     * lists into several requests.
     */
    private static final int maxSkusPerRequest = 350;
    @NonNull
    private final IapClient iapClient;
    /**
     * True only after the last isEnvReady check returned code 0; onBillingSetupFailed resets it to
     * false.
     */
    private boolean connected;
    /**
     * Set while an isEnvReady task is in flight so that connectToService does not start a second
     * one; cleared on either outcome.
     */
    private boolean connecting;
    @NonNull
    final ConcurrentLinkedQueue<PurchaseResultInfo> restoredPurchases = new ConcurrentLinkedQueue<>();

    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    @NonNull
    private final Map<String, BillingRequestState> loadedProducts = new ConcurrentHashMap<>();
    /**
     * Guards against overlapping restores. It is volatile because it is set on the caller's thread
     * and cleared from store callbacks and from the UI thread.
     */
    volatile boolean restoreInProgress;
    /**
     * When true, each successful products response starts restoreTransaction after the delegate
     * has been told.
     */
    private boolean autoRestoreEnabled;
    @NonNull
    private final ConcurrentLinkedQueue<Runnable> pendingActions = new ConcurrentLinkedQueue<>();
    @Nullable
    private IsEnvReadyResult envReadyResult = null;
    @NonNull
    private final PayloadStorage payloadStorage = new PayloadStorage();
    @NonNull
    private final TransactionStorage transactionStorage;
    /**
     * Most recent purchase request; used to name the product when a cancel, a parse error or a
     * store error arrives without usable purchase data.
     */
    @NonNull private Optional<MRGSBillingEntities.MRGSBankPurchaseRequest> pendingPurchaseRequest = Optional.empty();
    /**
     * Result built for the purchase now waiting for server validation; buildPurchaseResult reuses
     * its transaction and payload when the order ids match.
     */
    @NonNull private Optional<MRGSBillingEntities.MRGSBankPurchaseResult> pendingPurchaseResult = Optional.empty();
    /**
     * Skus whose receipt is in flight. sendReceipt skips a sku still listed here, and the server
     * answers remove it again or clear the whole list when the sku is unknown. The list is
     * synchronized because background work and callbacks both touch it.
     */
    @NonNull private final List<String> sentSkus = Collections.synchronizedList(new ArrayList<String>());

    @VisibleForTesting
    MRGSBillingHuawei() {
        transactionStorage = new TransactionStorage(MRGSBillingHuawei::currentServerTime);
        MRGSLog.d(TAG + " init");
        iapClient = Iap.getIapClient(MRGService.getAppContext());
        iapClient.enablePendingPurchase();
        HuaweiBillingProxyActivity.setCallback(this);
    }

    /**
     * Static accessor so the static nested loader can prefix its log lines with the same tag.
     */
    static String getTag() {
        return TAG;
    }

    @NonNull
    public static MRGSBillingHuawei newInstance() {
        return new MRGSBillingHuawei();
    }

    @Override
    public String getBillingName() {
        return "huawei";
    }

    @Override
    public void onStart() {
        MRGSLog.function();
        connectToService();
    }

    @Override
    public void startConnection() {
        connectToService();
    }

    @Override
    public void isBillingAvailable(@NonNull final Context context, @Nullable final MRGSBillingAvailableCallback callback) {
        if (isBillingReady()) {
            if (callback != null) {
                callback.onAvailable(isBillingReady());
            }
            return;
        }
        runWhenReady(() -> postAvailability(callback));
    }

    private void postAvailability(final MRGSBillingAvailableCallback callback) {
        MRGSThreadUtil.runOnUiThread(() -> notifyAvailability(callback));
    }

    private void notifyAvailability(final MRGSBillingAvailableCallback callback) {
        if (callback != null) {
            callback.onAvailable(isBillingReady());
        }
    }

    @Override
    public boolean isBillingAvailable(@NonNull final Context context) {
        MRGSLog.function();
        return isBillingReady();
    }

    @Override
    public void buyItem(@Nullable final String productId) {
        MRGSLog.function();
        buyItem(productId, "");
    }

    @Override
    public void buyItem(@Nullable MRGSBillingEntities.MRGSBankPurchaseRequest purchaseRequest) {
        if (purchaseRequest == null) {
            notifyPurchaseError(
                    MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null"),
                    null,
                    false
            );
            return;
        }

        startPurchaseFlow(purchaseRequest);
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest productsRequest) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();
        if (productsRequest.isEmpty()) {
            final MRGSError error = MRGSBillingError.MRGSBillingError(
                    3, "productsRequest with empty products");
            final BankProductsResponse response = BankProductsResponse.newInstance(error);
            postProductsError(response);
            return;
        }
        runWhenReady(() -> loadProductsFromStore(productsRequest));
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        MRGSLog.function();
        return new ArrayList<>(loadedProducts.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(final String productId) {
        return findProductInfo(productId).orElse(null);
    }

    @Override
    public void redeemPromoCode(final String promocode) {

    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2);
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new ActivitySuccessListener(activity)).addOnFailureListener(new FailureListener());
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        MRGSLog.function();
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();
        if (loadedProducts.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty");
            return;
        }
        if (restoreInProgress) {
            MRGSLog.d("restoreTransaction is already running");
            return;
        }
        restoreInProgress = true;
        runWhenReady(this::restorePurchasesInBackground);
    }

    @Override
    public void autoRestoreTransactions(boolean enabled) {
        MRGSLog.d(TAG + " autoRestoreTransactions is " + (enabled ? "enabled" : "disabled"));
        autoRestoreEnabled=enabled;
    }

    private void postProductsResponse(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        // Delegate callbacks are always delivered on the UI thread.
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsResponse(response));
    }

    /**
     * The auto restore runs only after the delegate has seen the products, and by then addProduct
     * has filled loadedProducts, which restoreTransaction requires.
     */
    private void notifyProductsResponse(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsResponse(response);
        }
        if (autoRestoreEnabled) {
            restoreTransaction();
        }
    }

    private void postProductsError(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        MRGSThreadUtil.runOnUiThread(() -> notifyProductsError(response));
    }

    private void notifyProductsError(final MRGSBillingEntities.MRGSBankProductsResponse response) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsError(response);
        }
    }

    private void postFailedPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.runOnUiThread(() -> notifyFailedPurchase(purchaseResult));
    }

    /**
     * Failed, pending and successful notifications each count as one answered purchase for an
     * ongoing restore.
     */
    private void notifyFailedPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveFailedPurchase(purchaseResult);
        }
        advanceRestoreQueue();
    }

    private void postCancelledPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.runOnUiThread(() -> notifyCancelledPurchase(purchaseResult));
    }

    private void notifyCancelledPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveCancelledPurchase(purchaseResult);
        }
    }

    private void postPendingPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.runOnUiThread(() -> notifyPendingPurchase(purchaseResult));
    }

    private void notifyPendingPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceivePendingPurchase(purchaseResult);
        }
        advanceRestoreQueue();
    }

    private void postSuccessfulPurchase(
            final Optional<MRGSBillingEntities.MRGSBankPurchaseResult> purchaseResult) {
        // An empty Optional posts nothing, so it also does not advance the restore queue.
        if (!purchaseResult.isPresent()) {
            return;
        }
        final MRGSBillingEntities.MRGSBankPurchaseResult result = purchaseResult.get();
        MRGSThreadUtil.runOnUiThread(() -> notifySuccessfulPurchase(result));
    }

    private void notifySuccessfulPurchase(final MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveSuccessfulPurchase(purchaseResult);
        }
        advanceRestoreQueue();
    }

    final void postRestoreCompleted() {
        MRGSThreadUtil.runOnUiThread(this::notifyRestoreCompleted);
    }

    private void notifyRestoreCompleted() {
        if (delegate.isPresent()) {
            delegate.get().onTransactionsRestoreCompleted();
        }
    }

    /**
     * Starts at most one readiness check at a time: a check in flight or a connected state makes
     * the call a no-op. After a failure both flags are false, so the next call retries. The task
     * results go to OrderSuccessListener and OrderFailureListener, each given this instance.
     */
    private void connectToService() {
        MRGSLog.d(TAG + " connectToService: connected=" + connected + " connecting=" + connecting);
        if (!connected && !connecting) {
            connecting = true;
            Task<IsEnvReadyResult> task = iapClient.isEnvReady(true);
            task.addOnSuccessListener(new OrderSuccessListener(MRGSBillingHuawei.this)).addOnFailureListener(new OrderFailureListener(MRGSBillingHuawei.this));
        }
    }

    /**
     * Connected only for return code 0. Any other code leaves billing unavailable but still drains
     * the queue, so waiting callers get an answer. A missing status is logged as code -1 with an
     * unknown error message.
     */
    void onEnvReady(@NonNull IsEnvReadyResult result) {
        connecting = false;
        connected = result.getReturnCode() == 0;
        envReadyResult = result;
        if (!connected) {
            final Status status = result.getStatus();
            final int code = status != null ? status.getStatusCode() : -1;
            final String message = status != null ? status.getStatusMessage() : "unknown error";
            MRGSLog.d(
                    TAG + String.format(
                            " can not connect to billing service cause code=%d and message=%s ",
                            code,
                            message));
        } else {
            MRGSLog.d(TAG + " onBillingSetupFinished");
        }
        runQueuedActions();
    }

    /**
     * Copies the queue before clearing it and posts each action to the UI thread separately,
     * keeping insertion order. The actions run after failure too, and then see the disconnected
     * state.
     */
    private void runQueuedActions() {
        final LinkedList<Runnable> actions = new LinkedList<>(pendingActions);
        pendingActions.clear();
        while (!actions.isEmpty()) {
            MRGSThreadUtil.runOnUiThread(actions.poll());
        }
    }

    private boolean isBillingReady() {
        MRGSLog.d("isBillingAvailable: " + connected);
        return connected;
    }

    /**
     * Ready: the action is posted to the UI thread now. Not ready: it is queued and a connection
     * attempt starts; if a check is already running, the action waits for that one.
     */
    private void runWhenReady(@NonNull Runnable action) {
        if (isBillingReady()) {
            MRGSThreadUtil.runOnUiThread(action);
        } else {
            pendingActions.add(action);
            connectToService();
        }
    }

    /**
     * Found products are stored first; then every requested id missing from the results is listed
     * as not found. Example: request a as cons, b as subs and c with an unknown type; if the store
     * returns only a, the response holds a with notFound b and c, since c was never queried.
     */
    private void loadProductsFromStore(@NonNull final MRGSBillingEntities.MRGSBankProductsRequest request) {
        ProductInfoLoader loader = new ProductInfoLoader(request, iapClient, new ProductInfoLoader.ProductsCallback() {
            @Override
            public void onProductsLoaded(List<BillingRequestState> products) {
                for (BillingRequestState product : products) {
                    addProduct(product);
                }
                final LinkedList<String> notFound = new LinkedList<>();
                final HashSet<String> foundIds = new HashSet<>();
                for (BillingRequestState product : products) {
                    foundIds.add(product.getSku());
                }
                for (final MRGSPair<String, String> skuPair : request.getItems()) {
                    if (!foundIds.contains(skuPair.first)) {
                        notFound.add(skuPair.first);
                    }
                }
                final BankProductsResponse response = BankProductsResponse.newInstance(products, notFound);
                postProductsResponse(response);
            }

            @Override
            public void onProductsFailed(MRGSError error) {
                postProductsError(BankProductsResponse.newInstance(error));
            }
        });
        loader.queryNextBatch();
    }

    /**
     * Stored by sku, so a product loaded again later replaces the stored object.
     */
    private void addProduct(@NonNull BillingRequestState product) {
        MRGSLog.function();
        MRGSLog.d("add item sku: " + product.getSku() + "; item: " + product);
        loadedProducts.put(product.getSku(), product);
        MRGSLog.d("size: " + loadedProducts.size());
    }


    @Override
    public void buyItem(final String sku, final String developerPayload) {
        MRGSLog.function();
        if (sku == null) {
            notifyPurchaseError(
                    MRGSBillingError.MRGSBillingError(
                            3, "Sku can not be null"),
                    null,
                    false);
            return;
        }

        startPurchaseFlow(new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload));
    }

    /**
     * Checks run in order: product loaded, current activity, logged-in user, payload size. Each
     * failure is reported through notifyPurchaseError and ends the flow. The request is remembered
     * before the checks, so cancel and error paths can name its product.
     */
    private void startPurchaseFlow(@NonNull final MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();

        pendingPurchaseRequest = Optional.of(request);
        // Captured now and reused when the queued intent creation runs later.
        final Activity activity = MRGService.getInstance().getCurrentActivity();

        Optional<BillingRequestState> productOpt = findProductInfo(request.getProductId());
        if (!productOpt.isPresent()) {
            notifyPurchaseError(MRGSBillingError.MRGSBillingError(3,
                            "Invalid SKU: " + request.getProductId()),
                    new BillingProduct(request.getProductId()),
                    false);
            return;
        }
        BillingRequestState product = productOpt.get();

        if (activity == null) {
            notifyPurchaseError(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), product, false);
            return;
        }

        if (!MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
            notifyPurchaseError(
                    MRGSBillingError.unknownUser(),
                    product,
                    false);
            return;
        }

        String developerPayload = request.getDeveloperPayload().orElse(null);
        // Counts bytes in the platform default charset, UTF-8 on Android, not characters: 128
        // Cyrillic letters make 256 bytes and are rejected, while 200 ASCII letters pass.
        if ((developerPayload != null) && (developerPayload.getBytes().length > 255)) {
            notifyPurchaseError(MRGSBillingError
                            .MRGSBillingError(1,
                                    "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"),
                    product,
                    false);
            return;
        }
        // Stored per sku, so a second purchase of the same sku replaces the first payload.
        payloadStorage.putPayload(request.getProductId(), developerPayload);
        runWhenReady(() -> createPurchaseIntent(product, request, activity));
    }

    /**
     * Builds the store request from the loaded product's sku and type, and sets the payload only
     * when the request has one. Success goes to PurchaseFlowSuccessListener with the activity;
     * failure goes to PaymentFailureListener.
     */
    private void createPurchaseIntent(final BillingRequestState product,
            MRGSBillingEntities.MRGSBankPurchaseRequest request, final Activity activity) {
        MRGSLog.d(TAG + " call createPurchaseIntent");
        BillingMetrics.logPurchasingEvent();
        final PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(product.sku);
        // The stored type string, such as cons, is mapped to the store's price type by
        // ProductTypeParser.
        req.setPriceType(ProductTypeParser.parseProductType(product.type));
        if (request.hasDeveloperPayload()) {
            req.setDeveloperPayload(request.getDeveloperPayload().get());
        }
        Task<PurchaseIntentResult> task = iapClient.createPurchaseIntent(req);
        task.addOnSuccessListener(new PurchaseFlowSuccessListener(this, product, activity))
                .addOnFailureListener(new PaymentFailureListener(this, product));
    }

    /**
     * Needs a result, a status and a resolution, checked in that order; each missing piece is
     * reported as a Huawei error with code 1. Otherwise the status, wrapped in StatusFix, and the
     * activity are passed to HuaweiBillingProxyActivity.a, which this instance registered with in
     * its constructor.
     */
    void launchPurchaseIntent(BillingRequestState item, Activity activity, PurchaseIntentResult result) {
        MRGSLog.d(TAG + " createPurchaseIntent, onSuccess");
        if (result == null) {
            MRGSLog.d(TAG + " result is null");
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "result is null"), item, false);
            return;
        }
        Status status = result.getStatus();
        if (status == null) {
            MRGSLog.d(TAG + " status is null");
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "status is null"), item, false);
            return;
        }
        if (!status.hasResolution()) {
            MRGSLog.d(TAG + " resolution intent is null");
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "resolution intent is null"), item, false);
            return;
        }
        HuaweiBillingProxyActivity.a(activity, new StatusFix(status));
    }

    /**
     * Reports a purchase that is not yet final as pending; no receipt is sent. The transaction
     * carries only the order id and signature, the product falls back to a bare BillingProduct
     * when the sku is not loaded, and the payload falls back to an empty string.
     */
    private void completePurchase(@NonNull final InAppPurchaseData purchaseInfo, PurchaseResultInfo r) {
        BankTransaction transaction = new BankTransaction();
        transaction.setTransactionId(purchaseInfo.getOrderID());
        transaction.setSignature(r.getInAppDataSignature());

        final String skuId = purchaseInfo.getProductId();
        final Optional<BillingRequestState> item = findProductInfo(skuId);
        final MRGSBillingProduct mrgsBillingProduct = item.isPresent() ? item.get() : new BillingProduct(skuId);
        final String developerPayload = payloadStorage.getPayload(skuId).orElse("");

        postPendingPurchase(new BankPurchaseResult(skuId, mrgsBillingProduct, transaction, developerPayload));
    }

    /**
     * Moves the consume request off the calling thread; the store answer goes to
     * ValidationSuccessListener.
     */
    private void consumePurchaseAsync(@NonNull final BillingRequestState billingRequestState, @NonNull final OwnedPurchase ownedPurchase, @NonNull final ValidationResultV2 validationResult) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> consumeOwnedPurchase(ownedPurchase, billingRequestState, validationResult));
    }

    /**
     * First step for a consumable after server validation: lists the owned purchases of the
     * product's price type on a background thread.
     */
    private void consumeBoughtItem(@NonNull final BillingRequestState billingRequestState, @NonNull final ValidationResultV2 validationResult) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> queryOwnedPurchasesForConsume(billingRequestState, validationResult));
    }

    /**
     * The success listener is given the product and the validation result so that the owned
     * purchase can be matched and consumed.
     */
    private void queryOwnedPurchasesForConsume(BillingRequestState billingRequestState, ValidationResultV2 validationResult) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(ProductTypeParser.parseProductType(billingRequestState.type));
        Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OwnedPurchasesSuccessListener(this, billingRequestState, validationResult))
                .addOnFailureListener(new PaymentFailureListener(this, billingRequestState));
    }

    /**
     * Consumes by the owned purchase's token; on success ValidationSuccessListener gets everything
     * that buildPurchaseResult needs.
     */
    private void consumeOwnedPurchase(OwnedPurchase ownedPurchase, BillingRequestState billingRequestState, ValidationResultV2 validationResult) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(ownedPurchase.getPurchaseToken());
        Task<ConsumeOwnedPurchaseResult> task = iapClient.consumeOwnedPurchase(req);
        task.addOnSuccessListener(new ValidationSuccessListener(this, billingRequestState, validationResult, ownedPurchase))
                .addOnFailureListener(new PaymentFailureListener(this, billingRequestState));
    }

    /**
     * Non-consumables, subscriptions and any other non-cons type take this path; it lists owned
     * purchases just like the consume path, on a background thread.
     */
    private void acknowledgeBoughtItem(@NonNull final BillingRequestState product, @NonNull final ValidationResultV2 validationResult) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> queryOwnedPurchasesForAcknowledge(product, validationResult));
    }

    private void queryOwnedPurchasesForAcknowledge(BillingRequestState product, ValidationResultV2 validationResult) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(ProductTypeParser.parseProductType(product.type));
        Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OwnedPurchasesSuccessListener(this, product, validationResult))
                .addOnFailureListener(new PaymentFailureListener(this, product));
    }

    @NonNull
    private Optional<BillingRequestState> findProductInfo(final String skuId) {
        MRGSLog.function();
        BillingRequestState item;
        if (skuId != null && loadedProducts.containsKey(skuId)) {
            item = loadedProducts.get(skuId);
            MRGSLog.d("getProductInfoInternal item is: " + item);
            return Optional.ofNullable(item);
        } else {
            item = null;
        }
        MRGSLog.d("getProductInfoInternal item is: " + item);
        return Optional.empty();
    }

    @Override
    public void requestFail(final int errorCode, final String errorText, String receipt, final MRGSMap data) {
        if (receipt == null) {
            receipt = pendingPurchaseRequest.isPresent() ? pendingPurchaseRequest.get().getProductId() : null;
        }
        Optional<BillingRequestState> item = findProductInfo(receipt);
        if (item.isPresent()) {
            sentSkus.remove(receipt);
        } else {
            sentSkus.clear();
        }
        notifyPurchaseError(MRGSBillingError.MRGSBillingError(errorCode, errorText), item.isPresent() ? item.get() : null, false);
    }

    /**
     * Central failure path: logs the error, sends it to the server when errorWasDuringPurchase is
     * false (every call in this class passes false), and posts a failed result. The result carries
     * the payload stored for the product's sku or an empty string; a null product gives an empty
     * sku.
     */
    private void notifyPurchaseError(@NonNull final MRGSError error, @Nullable final MRGSBillingProduct product, boolean errorWasDuringPurchase) {
        MRGSLog.function(true);
        MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), product);
        if (!errorWasDuringPurchase)
            MRGSPayLog.instance().sendToServer(error.getErrorText());
        String skuId = product == null ? "" : product.getSku();
        final MRGSBillingEntities.MRGSBankTransaction transaction =
                SamsungBillingHelper.toBankTransaction(product);
        Optional<String> developerPayload = payloadStorage.getPayload(product != null ? product.getSku() : null);
        postFailedPurchase(
                new BankPurchaseResult(
                        skuId,
                        product,
                        transaction,
                        error,
                        developerPayload.orElse("")));
    }

    /**
     * Builds a bare product from the pending request id rather than using the loaded product; with
     * no pending request the product is null and the sku empty. The payload comes from the request
     * itself, not from payloadStorage, and falls back to an empty string.
     */
    private void notifyPurchaseCanceledByUser() {
        MRGSLog.function();

        final MRGSBillingProduct mrgsBillingProduct =
                pendingPurchaseRequest.isPresent()
                        ? new BillingProduct(pendingPurchaseRequest.get().getProductId())
                        : null;
        final String skuId = mrgsBillingProduct != null ? mrgsBillingProduct.getSku() : "";
        final MRGSError error = MRGSBillingError.MRGSBillingError(0, "User canceled purchase");
        final Optional<String> developerPayload =
                pendingPurchaseRequest.isPresent()
                        ? pendingPurchaseRequest.get().getDeveloperPayload()
                        : Optional.of("");
        final Optional<String> payload =
                developerPayload != null && developerPayload.isPresent()
                        ? developerPayload
                        : Optional.of("");
        postCancelledPurchase(
                new BankPurchaseResult(
                        skuId,
                        mrgsBillingProduct,
                        error,
                        payload.get()));
    }

    /**
     * Store-side purchase failure: the product is the pending request's product if it is loaded,
     * and the store's result code becomes the error code.
     */
    private void notifyProceedError(final int errorCode, final String errorText) {
        MRGSLog.function();
        MRGSLog.error("proceedPurchasesError: " + errorText);
        Optional<BillingRequestState> item = findProductInfo(pendingPurchaseRequest.isPresent() ? pendingPurchaseRequest.get().getProductId() : "");
        notifyPurchaseError(MRGSBillingError.HuaweiError(errorCode, errorText), item.isPresent() ? item.get() : null, false);
    }

    private void logPurchaseData(String purchaseData, String dataSignature, String developerPayload) {
        MRGSLog.d("purchaseData = " + purchaseData);
        MRGSLog.d("dataSignature = " + dataSignature);
        MRGSLog.d("payload = " + developerPayload);
    }

    @Override
    public void requestSuccess(@NonNull final ValidationResultV2 record, @NonNull final MRGSMap data) {
        MRGSLog.d(TAG + " requestSuccess answer: " + record.getMessage());
        final String skuId = record.getProductId();
        Optional<BillingRequestState> billingRequestItem = findProductInfo(skuId);
        if (!billingRequestItem.isPresent()) {
            final MRGSError error = MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + skuId);
            sentSkus.clear();
            notifyPurchaseError(error, new BillingProduct(skuId), false);
            return;
        }
        sentSkus.remove(skuId);
        dispatchPurchase(billingRequestItem.get(), record);
    }

    /**
     * Only type cons is consumed; noncons, subs and any other type are acknowledged. A null type
     * would throw here.
     */
    private void dispatchPurchase(@NonNull BillingRequestState item, @NonNull ValidationResultV2 result) {
        MRGSLog.function(true);
        if (item.getType().equals("cons")) {
            consumeBoughtItem(item, result);
        } else {
            acknowledgeBoughtItem(item, result);
        }
    }

    @MainThread
    private void advanceRestoreQueue() {
        if (restoreInProgress) {
            restoredPurchases.poll();
            if (restoredPurchases.isEmpty()) {
                restoreInProgress = false;
                postRestoreCompleted();
            }
        }
    }

    /**
     * The restore starts on a background thread and is carried on by store callbacks.
     */
    private void restorePurchasesInBackground() {
        ThreadUtils.invokeInBackground(this::restorePurchases);
    }

    /**
     * Clears the previous queue, collects owned purchases of all three price types, and runs each
     * one through proceedPurchase. An empty result ends the restore at once; a failure clears the
     * flag without posting completion.
     */
    private void restorePurchases() {
        restoredPurchases.clear();
        RestorePurchasesTask task = new RestorePurchasesTask(iapClient, new RestorePurchasesTask.RestoreCallback() {
            @Override
            public void onRestoreSucceeded(List<PurchaseResultInfo> purchases) {
                // The whole list is added before any purchase is processed, so the queue holds
                // every entry before the first notification can remove one.
                restoredPurchases.addAll(purchases);
                if (restoredPurchases.isEmpty()) {
                    MRGSLog.d("restoreTransaction list is empty");
                    restoreInProgress = false;
                    postRestoreCompleted();
                } else {
                    for (PurchaseResultInfo info : restoredPurchases) {
                        proceedPurchase(info);
                    }
                }
            }

            @Override
            public void onRestoreFailed(MRGSError error) {
                restoreInProgress = false;
                MRGSLog.d("restoreTransaction error, cause: " + error.getErrorText());
            }
        });
        task.queryNextPriceType();
    }

    /**
     * Groups requested ids by type into batches, queries the batches one at a time, and gathers
     * products until none are left, then reports them all at once. A failed batch reports an error
     * and stops; products from earlier batches are not reported.
     */
    static class ProductInfoLoader implements OnSuccessListener<ProductInfoResult>, OnFailureListener {

        public interface ProductsCallback {
            void onProductsLoaded(List<BillingRequestState> products);
            void onProductsFailed(MRGSError error);
        }

        /**
         * Requested type per id, used to label each returned product; a duplicate id keeps the
         * last type given.
         */
        private final TreeMap<String, String> typeByProductId = new TreeMap<>();
        /**
         * Products gathered across all batches, presized to the request size.
         */
        private final ArrayList<BillingRequestState> products;
        /**
         * Pairs of price type and id sublist still to be queried.
         */
        private final Queue<MRGSPair<Integer, List<String>>> batchQueue = new LinkedList<>();
        private final IapClient iapClient;
        private final ProductsCallback callback;

        ProductInfoLoader(@NonNull MRGSBillingEntities.MRGSBankProductsRequest request, @NonNull IapClient client, @NonNull ProductsCallback callback) {
            this.iapClient = client;
            this.callback = callback;
            // Assigns the field; the local list named products declared below holds non-consumable
            // ids instead.
            products = new ArrayList<>(request.getItems().size());
            List<String> consumables = new ArrayList<>();
            List<String> products = new ArrayList<>();
            List<String> subscriptions = new ArrayList<>();
            for (MRGSPair<String, String> entry : request.getItems()) {
                typeByProductId.put(entry.first, entry.second);
                switch (entry.second) {
                    case "cons": {
                        consumables.add(entry.first);
                        break;
                    }
                    case "subs": {
                        subscriptions.add(entry.first);
                        break;
                    }
                    case "noncons": {
                        products.add(entry.first);
                        break;
                    }
                    // Ids with an unknown type are only logged and never queried, so they end up
                    // in the not-found list.
                    default: {
                        MRGSLog.d(MRGSBillingHuawei.getTag() + " unknown product type: " + entry.first);
                    }
                }
            }
            // price types: 0 consumable, 1 non-consumable, 2 subscription
            if (!consumables.isEmpty()) {
                enqueueBatches(0, consumables);
            }
            if (!products.isEmpty()) {
                enqueueBatches(1, products);
            }
            if (!subscriptions.isEmpty()) {
                enqueueBatches(2, subscriptions);
            }
        }

        /**
         * Splits the ids into sublists of at most maxSkusPerRequest. Example: 800 ids give three
         * batches covering positions 0 to 349, 350 to 699 and 700 to 799. The sublists are views
         * of the given list.
         */
        private void enqueueBatches(int type, @NonNull List<String> skus) {
            for (int next = 0; next < skus.size(); next += maxSkusPerRequest) {
                batchQueue.add(new MRGSPair<>(type, skus.subList(next, Math.min(next + maxSkusPerRequest, skus.size()))));
            }
        }

        @Override
        public void onFailure(Exception error) {
            MRGSLog.error("Error loading skuDetails. Response message: " + error.getMessage());
            callback.onProductsFailed(MRGSBillingError.HuaweiError(1, error.getMessage()));
        }

        /**
         * Each call starts one request, and onSuccess calls back here, so batches run strictly one
         * after another. An empty queue reports the gathered products, which also happens at once
         * when no id had a known type.
         */
        void queryNextBatch() {
            MRGSPair<Integer, List<String>> batch = batchQueue.poll();
            if (batch != null) {
                final ProductInfoReq req = new ProductInfoReq();
                req.setPriceType(batch.first);
                req.setProductIds(batch.second);
                Task<ProductInfoResult> task = iapClient.obtainProductInfo(req);
                task.addOnSuccessListener(this).addOnFailureListener(this);
            } else {
                callback.onProductsLoaded(products);
            }
        }

        @Override
        public void onSuccess(ProductInfoResult productInfoResult) {
            // A null result adds nothing, but the loader still moves on to the next batch.
            if (productInfoResult != null) {
                collectProducts(productInfoResult.getProductInfoList());
            }
            queryNextBatch();
        }

        /**
         * Each product is built from the store info and labeled with the type requested for its
         * id, which dispatchPurchase and sendReceipt read later.
         */
        private void collectProducts(List<ProductInfo> productInfoList) {
            for (ProductInfo info : productInfoList) {
                BillingProduct product = BillingRequestState.fromProductInfo(info);
                product.type = typeByProductId.get(info.getProductId());
                ((ArrayList) products).add(product);
            }
        }
    }

    /**
     * Queries owned purchases for price types 0, 1 and 2 in that order, one request at a time, and
     * hands the combined list to the callback; the first failure stops the sequence.
     */
    static class RestorePurchasesTask implements OnSuccessListener<OwnedPurchasesResult>, OnFailureListener {

        public interface RestoreCallback {
            void onRestoreSucceeded(List<PurchaseResultInfo> purchases);
            void onRestoreFailed(MRGSError billingResult);
        }

        private final IapClient iapClient;
        private final RestoreCallback callback;
        private final Queue<Integer> priceTypeQueue = new LinkedList<>();
        /**
         * Accumulates across the three queries and is handed to the callback as it is.
         */
        private final List<PurchaseResultInfo> restoredItems = new ArrayList<>();

        RestorePurchasesTask(@NonNull IapClient iapClient, @NonNull RestoreCallback callback) {
            this.iapClient = iapClient;
            this.callback = callback;
            priceTypeQueue.add(0);
            priceTypeQueue.add(1);
            priceTypeQueue.add(2);
        }

        void queryNextPriceType() {
            Integer nextPriceType = priceTypeQueue.poll();
            if (nextPriceType != null) {
                final OwnedPurchasesReq req = new OwnedPurchasesReq();
                req.setPriceType(nextPriceType);
                Task<OwnedPurchasesResult> task = iapClient.obtainOwnedPurchases(req);
                task.addOnSuccessListener(this).addOnFailureListener(this);
            } else {
                callback.onRestoreSucceeded(restoredItems);
            }
        }

        @Override
        public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
            // A null result or a null data list skips collection, but the next price type is still
            // queried.
            if (ownedPurchasesResult != null && ownedPurchasesResult.getInAppPurchaseDataList() != null) {
                collectPurchases(ownedPurchasesResult);
            }
            queryNextPriceType();
        }
        @Override
        public void onFailure(Exception error) {
            MRGSLog.error("Error restore transactions. Response message: " + error.getMessage());
            callback.onRestoreFailed(MRGSBillingError.HuaweiError(1, error.getMessage()));
        }

        /**
         * Pairs each purchase data string with the signature at the same index, so the signature
         * list must be at least as long as the data list.
         */
        private void collectPurchases(OwnedPurchasesResult ownedPurchasesResult) {
            for (int i = 0; i < ownedPurchasesResult.getInAppPurchaseDataList().size(); i++) {
                PurchaseResultInfo purchase = new PurchaseResultInfo();
                purchase.setInAppPurchaseData(ownedPurchasesResult.getInAppPurchaseDataList().get(i));
                purchase.setInAppDataSignature(ownedPurchasesResult.getInAppSignature().get(i));
                restoredItems.add(purchase);
            }
        }
    }

    @Override
    public void onPurchaseResult(int resultCode, @Nullable PurchaseResultInfo purchaseInfo) {
        MRGSLog.function();
        if (resultCode == 0 && purchaseInfo != null) {
            BillingMetrics.logPurchasedEvent();
            processPurchaseInBackground(purchaseInfo);
        } else if (resultCode == 60000) {
            BillingMetrics.logCanceledEvent();
            notifyPurchaseCanceledByUser();
        } else {
            BillingMetrics.logFailedEvent();
            notifyProceedError(resultCode, "" + (purchaseInfo != null ? purchaseInfo.getErrMsg() : "unknown"));
        }
    }

    /**
     * Parsing and receipt work run off the UI thread.
     */
    private void processPurchaseInBackground(@NonNull PurchaseResultInfo purchaseResultInfo) {
        MRGSLog.function();
        ThreadUtils.invokeInBackground(() -> handlePurchaseInfo(purchaseResultInfo));
    }

    private void handlePurchaseInfo(PurchaseResultInfo purchaseResultInfo) {
        proceedPurchase(purchaseResultInfo);
    }

    /**
     * Shared by new purchases and restores. Data that fails to parse is reported against the
     * pending request's product. State 0 goes on to validation, states 3 and Integer.MIN_VALUE are
     * reported as pending, and any other state is reported as failed with code 0.
     */
    private void proceedPurchase(@NonNull PurchaseResultInfo purchaseResultInfo) {
        MRGSLog.function();
        InAppPurchaseData data;
        try {
            data = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
        } catch (Exception e) {
            MRGSLog.d(TAG + " proceedPurchase failed: " + e);
            String skuId = pendingPurchaseRequest.isPresent() ? pendingPurchaseRequest.get().getProductId() : "";
            notifyPurchaseError(MRGSBillingError.MRGSBillingError(3, "" + e), getProductInfo(skuId), false);
            return;
        }
        switch (data.getPurchaseState()) {
            case 0: {
                handlePurchasedItem(data, purchaseResultInfo);
                break;
            }
            case Integer.MIN_VALUE:
            case 3: {
                completePurchase(data, purchaseResultInfo);
                break;
            }
            default: {
                notifyPurchaseError(MRGSBillingError.MRGSBillingError(0, "proceedPurchase state: " + data.getPurchaseState()), getProductInfo(data.getProductId()), false);
            }

        }
    }

    /**
     * For a loaded product, the order id, raw data and token are written onto the shared product
     * object before the result is built. If this order id was already validated for the current
     * user, the saved server data is merged in and success is posted without the server; otherwise
     * the result is parked and the receipt is sent.
     */
    private void handlePurchasedItem(@NonNull InAppPurchaseData purchaseInfo, @NonNull PurchaseResultInfo purchaseResultInfo) {
        MRGSLog.function();
        String skuId = purchaseInfo.getProductId();
        Optional<BillingRequestState>item = findProductInfo(skuId);
        if (item.isPresent()) {
            BillingRequestState precessingItem = item.get();
            precessingItem.transactionId = purchaseInfo.getOrderID();
            precessingItem.rawPurchaseInfo = purchaseResultInfo.getInAppPurchaseData();
            precessingItem.purchaseToken = purchaseInfo.getPurchaseToken();
            final String purchaseData = purchaseResultInfo.getInAppPurchaseData();
            final String dataSignature = purchaseResultInfo.getInAppDataSignature();
            final String developerPayload = payloadStorage.getPayload(skuId).orElse("");
            logPurchaseData(purchaseData, dataSignature, developerPayload);

            final BankTransaction transaction = new BankTransaction();
            transaction.setTransactionId(purchaseInfo.getOrderID());
            transaction.setRawPurchaseResult(purchaseData);
            transaction.setSignature(dataSignature);
            transaction.setOriginalPurchaseTime(purchaseInfo.getPurchaseTime());

            Optional<MRGSBillingEntities.MRGSBankPurchaseResult> purchaseResult = Optional.of(new BankPurchaseResult(precessingItem.getSku(), precessingItem, transaction, developerPayload));
            // With no logged-in user the empty string is used, and it also keys the storage
            // lookup.
            final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
            ValidatedTransaction savedTransaction = transactionStorage.findTransaction(transaction.getTransactionId(), userId);
            if (savedTransaction != null){
                // The merge writes into the transaction already held by purchaseResult, so the
                // posted result carries the saved server data.
                BillingUtils.mergeTransactionData(transaction, new ValidationResultV2(savedTransaction));
                postSuccessfulPurchase(purchaseResult);
            } else {
                // Holds a single result; a later purchase replaces it.
                pendingPurchaseResult = purchaseResult;
                sendReceipt(purchaseInfo, purchaseResultInfo, precessingItem, developerPayload);
            }
        } else {
            notifyPurchaseError(MRGSBillingError
                            .MRGSBillingError(3,
                                    "[MRGS] purchaseComplete. Ошибка при покупке item is null"),
                    getProductInfo(skuId),
                    false);
        }
    }

    /**
     * Builds and queues a receipt check request unless one for this sku is still in flight. The
     * receipt is a JSON object holding the signature and the raw purchase data.
     */
    private void sendReceipt(@NonNull InAppPurchaseData purchaseInfo, @NonNull PurchaseResultInfo purchaseResultInfo, BillingRequestState precessingItem, String developerPayload) {
        if (!sentSkus.contains(purchaseInfo.getProductId())) {
            String[] params = new String[]{purchaseResultInfo.getInAppDataSignature(), purchaseResultInfo.getInAppPurchaseData()};
            final MRGSMap receiptMap = new MRGSMap().addObject("signature", params[0]).addObject("data", params[1]);
            String receipt = MRGSJson.stringWithMap(receiptMap);
            final long priceMicros = precessingItem.getDetails().getMicrosPrice();
            final String priceCurrency = precessingItem.getDetails().getCurrency();
            MRGSRequest.BankCheckReceipt bankRequest = new MRGSRequest.BankCheckReceipt(false);
            // Micro price and currency are preferred: 1990000 micros become 1.99 in the given
            // currency. Unless both are present, the product's price field is used.
            if (priceMicros > 0 && !MRGSStringUtils.isEmpty(priceCurrency)) {
                bankRequest.setPrice(priceMicros * 0.000_001, priceCurrency);
            } else {
                bankRequest.setPrice(precessingItem.price);
            }
            bankRequest
                    .setProductDescription(precessingItem.description)
                    .setProductTitle(precessingItem.title)
                    .setProductSku(precessingItem.sku)
                    .setTransactionReceipt(receipt)
                    .setTransactionId(purchaseInfo.getOrderID())
                    .setDeveloperPayload(developerPayload)
                    .setBilling("huawei");
            // The carrier id from the last readiness check is attached only when it is not empty.
            if (envReadyResult != null && MRGSStringUtils.isNotEmpty(envReadyResult.getCarrierId())) {
                bankRequest.setCarrierId(envReadyResult.getCarrierId());
            }
            // For consumables the user comes from the payload stored for the sku, then the current
            // user, then an empty string; other types use the current user or an empty string.
            if (precessingItem.type.equals("cons")) {
                bankRequest.setUserId(payloadStorage.retrieveUserFromPayload(precessingItem.getSku()).orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")));
            } else {
                bankRequest.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
            }

            bankRequest.setProductType(precessingItem.type);
            bankRequest.setHuaweiPurchaseInfo(precessingItem.sku, purchaseInfo.getOrderID(), precessingItem.type, priceMicros, precessingItem.getCurrency());
            MRGSLog.d("billing params2Send = " + bankRequest.build());
            // Marked as sent before queuing, so a second result for the same sku arriving before
            // the server answers is skipped.
            sentSkus.add(precessingItem.getSku());
            MRGSTransferManager.addToSendingBuffer(bankRequest);
            MRGSLog.d("Product info was send");
        }
    }

    /**
     * Reuses the parked transaction and payload only when it is a BankTransaction with the same
     * order id as the owned purchase; otherwise a fresh transaction is built from the owned
     * purchase, with its payload. Server validation data is merged in either way. Example: parked
     * order A with owned order B gives a new transaction for B.
     */
    @NonNull
    private BankPurchaseResult buildPurchaseResult(
            @NonNull MRGSBillingProduct item,
            @NonNull ValidationResultV2 validationResult,
            @NonNull OwnedPurchase ownedPurchase,
            @NonNull Optional<MRGSBillingEntities.MRGSBankPurchaseResult> existedPurchase
    ) {
        final String skuId = item.getSku();
        String developerPayload;
        BankTransaction transaction;
        MRGSBillingEntities.MRGSBankTransaction maybeTransaction = null;
        if (existedPurchase.isPresent()) {
            maybeTransaction = existedPurchase.get().getTransaction();
        }
        String transactionId = ownedPurchase.purchaseInfo.getOrderID();
        if (maybeTransaction instanceof BankTransaction) {
            if (maybeTransaction.getTransactionId().equals(transactionId)) {
                transaction = (BankTransaction) maybeTransaction;
                developerPayload = existedPurchase.get().getDeveloperPayload();
            } else {
                developerPayload = ownedPurchase.purchaseInfo.getDeveloperPayload();
                BankTransaction bankTransaction = new BankTransaction();
                bankTransaction.setTransactionId(transactionId);
                bankTransaction.setOriginalPurchaseTime(ownedPurchase.purchaseInfo.getPurchaseTime());
                bankTransaction.setRawPurchaseResult(ownedPurchase.purchaseData);
                bankTransaction.setSignature(ownedPurchase.dataSignature);
                transaction = bankTransaction;
            }
        } else {
            developerPayload = ownedPurchase.purchaseInfo.getDeveloperPayload();
            BankTransaction bankTransaction = new BankTransaction();
            bankTransaction.setTransactionId(transactionId);
            bankTransaction.setOriginalPurchaseTime(ownedPurchase.purchaseInfo.getPurchaseTime());
            bankTransaction.setRawPurchaseResult(ownedPurchase.purchaseData);
            bankTransaction.setSignature(ownedPurchase.dataSignature);
            transaction = bankTransaction;
        }
        BillingUtils.mergeTransactionData(transaction, validationResult);

        return new BankPurchaseResult(skuId, item, transaction, developerPayload);
    }

    /**
     * Leaves billing disconnected but still drains the queue, so queued actions run and see the
     * failed state; the next runWhenReady call starts a fresh check.
     */
    void onBillingSetupFailed(@NonNull Exception cause) {
        MRGSLog.d(TAG + " onBillingSetupFailed");
        connecting = false;
        connected = false;
        MRGSLog.d(TAG + " connection failed, case: " + cause);
        runQueuedActions();
    }

    private void onCreatePurchaseIntentFailed(BillingRequestState item, Exception cause) {
        MRGSLog.d(TAG + " createPurchaseIntent, onFiled: " + cause);
        notifyPurchaseError(MRGSBillingError.HuaweiError(1, cause.getMessage()), item, false);
    }

    private void onConsumeOwnedPurchaseFailed(BillingRequestState item, Exception cause) {
        MRGSLog.d(TAG + " consumeOwnedPurchase failed: " + cause.getMessage());
        notifyPurchaseError(MRGSBillingError.HuaweiError(1, cause.getMessage()), item, false);
    }

    /**
     * Final step for consumables: success is posted from the parked result and the owned purchase.
     * Unlike the acknowledge path, nothing is written to transactionStorage.
     */
    void onConsumeSuccess(BillingRequestState item, ValidationResultV2 result, OwnedPurchase ownedPurchase, ConsumeOwnedPurchaseResult consumeResult) {
        MRGSLog.d(TAG + " consumeOwnedPurchase success");
        postSuccessfulPurchase(Optional.ofNullable(buildPurchaseResult(item, result, ownedPurchase, pendingPurchaseResult)));
    }

    private void onAcknowledgeFailed(BillingRequestState item, Exception cause) {
        notifyPurchaseError(MRGSBillingError.HuaweiError(1, "acknowledgeBoughtItemAsync, failed: " + cause), item, false);
    }

    private void onConsumeBoughtItemFailed(BillingRequestState item, Exception cause) {
        notifyPurchaseError(MRGSBillingError.HuaweiError(1, "consumeBoughtItemAsync(item), failed: " + cause), item, false);
    }

    /**
     * Picks the owned purchase for the product by comparing the item list entry at each index with
     * the sku; a null result or data list fails at once.
     */
    void consumeBoughtItem(BillingRequestState product, ValidationResultV2 validationResult, OwnedPurchasesResult result) {
        if (result == null || result.getInAppPurchaseDataList() == null) {
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "consumeBoughtItemAsync(item), failed: result is empty"), product, false);
            return;
        }
        OwnedPurchase ownedPurchase = null;
        // only the first entry whose item id matches the sku is parsed
        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
            if (!product.sku.equals(result.getItemList().get(i))) {
                continue;
            }
            try {
                String purchaseData = result.getInAppPurchaseDataList().get(i);
                String dataSignature = result.getInAppSignature().get(i);
                ownedPurchase = new OwnedPurchase(purchaseData, dataSignature);
            } catch (Exception e) {
                MRGSLog.d(TAG + " consumeBoughtItemAsync(item), parse purchaseData failed: " + e);
            }
            break;
        }
        // Null here means no matching item or a parse failure, and both report the same error.
        if (ownedPurchase != null) {
            consumePurchaseAsync(product, ownedPurchase, validationResult);
        } else {
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "inAppPurchaseData, inAppPurchaseData is null "), product, false);
        }
    }

    /**
     * Predicate for MRGSCollections.find: compares the parsed product id with the sku.
     */
    private static boolean isTheOwnedPurchase(final OwnedPurchase ownedPurchase, final String sku) {
        return ownedPurchase.getProductId2().equals(sku);
    }

    /**
     * Parses every owned purchase, skipping any that fail, and takes the one whose product id
     * matches the sku. A match in state 0 is saved to transactionStorage under the validation's
     * transaction id and the current user before success is posted, so a later result for that
     * order can skip validation. Any other state fails with the state as the error code.
     */
    void acknowledgeOwnedPurchases(final BillingRequestState billingRequestState, @NonNull final ValidationResultV2 validationResult, OwnedPurchasesResult result) {
        if (result == null || result.getInAppPurchaseDataList() == null) {
            notifyPurchaseError(MRGSBillingError.HuaweiError(1, "acknowledgeBoughtItemAsync, failed: result is empty"), billingRequestState, false);
            return;
        }
        final List<OwnedPurchase> ownedPurchases = new ArrayList<>();
        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
            try {
                String purchaseData = result.getInAppPurchaseDataList().get(i);
                String dataSignature = result.getInAppSignature().get(i);
                ownedPurchases.add(new OwnedPurchase(purchaseData, dataSignature));
            } catch (Exception e) {
                MRGSLog.d(TAG + " acknowledgeBoughtItemAsync, parse purchaseData failed: " + e);
            }
        }
        final Optional<OwnedPurchase> maybeOwnedPurchase = MRGSCollections.find(ownedPurchases, billingRequestState.sku, MRGSBillingHuawei::isTheOwnedPurchase);
        if (maybeOwnedPurchase.isPresent()) {
            OwnedPurchase ownedPurchase = maybeOwnedPurchase.get();
            if (ownedPurchase.getPurchaseState() == 0) {
                final String transactionId = validationResult.getTransactionId();
                final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
                final JSONObject originalJson = validationResult.getOriginalJson();
                transactionStorage.saveTransaction(new ValidatedTransaction(transactionId, userId, originalJson));
                postSuccessfulPurchase(Optional.ofNullable(buildPurchaseResult(billingRequestState, validationResult, ownedPurchase, pendingPurchaseResult)));
            } else {
                notifyPurchaseError(MRGSBillingError.HuaweiError(ownedPurchase.getPurchaseState(), "onAcknowledgePurchaseResponse, state: " + ownedPurchase.getPurchaseState()), billingRequestState, false);
            }
        }
    }

    /**
     * A null result is ignored.
     */
    static void startIapActivity2(Activity activity, StartIapActivityResult result) {
        if (result != null) {
            result.startActivity(activity);
        }
    }

    static void logSubscriptionError(Exception e) {
        MRGSLog.d("Huawei startIapActivity onFailure: " + e.getMessage());
    }

    /**
     * Clock for transactionStorage; the server time is cast to a long.
     */
    private static Long currentServerTime() {
        return (long) MRGService.getInstance().getServerTime();
    }

    /**
     * Keeps the raw data and signature next to the parsed form. The constructor throws
     * JSONException when the data does not parse, and callers catch it and skip that entry.
     */
    static final class OwnedPurchase {

        final String purchaseData;
        final String dataSignature;
        final InAppPurchaseData purchaseInfo;

        OwnedPurchase(@NonNull String purchaseData, @NonNull String dataSignature) throws JSONException {
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
            this.purchaseInfo = new InAppPurchaseData(purchaseData);
        }

        public String getProductId2() {
            return purchaseInfo.getProductId();
        }

        public int getPurchaseState() {
            return purchaseInfo.getPurchaseState();
        }

        public String getPurchaseToken() {
            return purchaseInfo.getPurchaseToken();
        }
    }
}
