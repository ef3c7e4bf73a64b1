/*
 * Runs purchases against the Play Billing client: buyItem checks the request, stores the developer
 * payload by SKU and launches the billing flow, whose outcome arrives in onPurchasesUpdated. Each
 * completed purchase goes through handlePurchase, which either finishes it from a validation
 * already stored for this user or queues its receipt to the server once per order id. The server's
 * answer returns through requestSuccess or requestFail, matched to the purchase by its order id; a
 * success is stored, then the purchase is consumed or acknowledged and the delegate is told. Every
 * delegate callback is posted to the UI thread.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.BankProductsResponse;
import games.my.mrgs.billing.BankPurchaseResult;
import games.my.mrgs.billing.BankTransaction;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.ConnectionStarter;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.OnPurchaseValidationListener;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Google Play's billing: products through GoogleProductDetailsCollector, owned purchases through
 * PurchaseRestorer. A purchase is validated on the server (BankCheckReceipt), kept in
 * TransactionStorage, then consumed ("cons") or acknowledged before the delegate hears of it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AndroidBilling extends MRGSBilling
        implements ConnectionStarter, PurchasesUpdatedListener, OnPurchaseValidationListener {

    private static final String TAG = "MRGSGoogleBilling";
    /**
     * The package name of the calling activity is appended to this query in
     * openSubscriptionManager.
     */
    private static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions?package=";

    @NonNull
    private final BillingClient client;
    /**
     * Products by SKU, filled by each successful product query and never cleared here; buyItem,
     * handlePurchase and failPurchase read from it.
     */
    @NonNull
    private final Map<String, MRGSGoogleProduct> loadedProducts = new ConcurrentHashMap<>();
    /** Purchases whose receipt is on its way to the server, by order id. */
    @NonNull
    private final Map<String, Purchase> sentPurchases = new ConcurrentHashMap<>();
    /**
     * Developer payloads by SKU, written in buyItem and read back for each report of that SKU's
     * purchase; a purchase with no stored payload is reported with an empty one.
     */
    @NonNull
    private final PayloadStorage payloadStorage = new PayloadStorage();
    /**
     * Validated purchases by order id and user, so a purchase seen again, for example on restore,
     * is finished without another server round trip.
     */
    @NonNull
    private final TransactionStorage transactionStorage =
            new TransactionStorage(() -> (long) MRGService.getInstance().getServerTime());
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    /**
     * The product of the last buyItem that passed its checks; onPurchasesUpdated uses it to name
     * the SKU in cancel and error reports, which carry no purchase.
     */
    @Nullable
    private MRGSGoogleProduct pendingProduct;
    /**
     * Volatile so a value set in the connection callbacks is seen by isBillingAvailable on any
     * thread.
     */
    private volatile boolean connected;
    private boolean autoRestore;

    /**
     * Pending purchases are enabled for one-time products only, and this object itself receives
     * every purchase update.
     */
    public AndroidBilling(@NonNull Context context) {
        client = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    @Override
    public void startConnection() {
        // Connected only after setup finishes with OK; a disconnect clears the flag, and nothing
        // in this class reconnects.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                MRGSLog.d(TAG + " connected: " + connected);
            }
        });
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public String getBillingName() {
        return "google";
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        autoRestore = isAutoRestored;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Needs both the setup result and the client's own ready state, so it is false until
        // startConnection has finished successfully.
        return connected && client.isReady();
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback callback) {
        // The answer is given synchronously; a null callback is ignored.
        if (callback != null) {
            callback.onAvailable(isBillingAvailable(context));
        }
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();
        // The set removes duplicate pairs before the query; notFound below is still built from the
        // request list.
        Set<MRGSPair<String, String>> products = new HashSet<>(request.getItems());
        new GoogleProductDetailsCollector(client, products).collect(new Collector.ResultCallback<List<MRGSGoogleProduct>>() {
            @Override
            public void onSuccess(@NonNull List<MRGSGoogleProduct> result) {
                // Starts with every requested id and drops each returned SKU: requesting a and b
                // with only a returned reports [b] as not found.
                List<String> notFound = new ArrayList<>();
                for (MRGSPair<String, String> item : request.getItems()) {
                    notFound.add(item.first);
                }
                for (MRGSGoogleProduct product : result) {
                    loadedProducts.put(product.getSku(), product);
                    notFound.remove(product.getSku());
                }
                notifyDelegate(d -> d.onReceiveProductsResponse(BankProductsResponse.newInstance(result, notFound)));
                // With auto-restore on, each successful product load also restores purchases,
                // after products are in loadedProducts so handlePurchase can find them.
                if (autoRestore) {
                    restoreTransaction();
                }
            }

            @Override
            public void onFailed(@NonNull MRGSError error) {
                notifyDelegate(d -> d.onReceiveProductsError(BankProductsResponse.newInstance(error)));
            }
        });
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        // A copy, so callers can't change the map; order follows the map's, not the request.
        return new ArrayList<>(loadedProducts.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        return sku == null ? null : loadedProducts.get(sku);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();
        MRGSGoogleProduct product = loadedProducts.get(request.getProductId());
        // The checks run in order: unknown SKU (error 3), no current user, payload over 255 bytes
        // in the default charset, no activity; each reports a failed purchase and returns before
        // any state is stored.
        if (product == null) {
            failPurchase(request.getProductId(), MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + request.getProductId()));
            return;
        }
        Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
        if (!userId.isPresent()) {
            failPurchase(product.getSku(), MRGSBillingError.unknownUser());
            return;
        }
        String payload = request.getDeveloperPayload().orElse("");
        if (payload.getBytes().length > 255) {
            failPurchase(product.getSku(), MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"));
            return;
        }
        Activity activity = MRGService.getInstance().getCurrentActivity();
        if (activity == null) {
            failPurchase(product.getSku(), MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"));
            return;
        }
        // Stored only after every check passes, so rejected requests leave no payload or pending
        // product behind.
        payloadStorage.putPayload(product.getSku(), payload);
        pendingProduct = product;
        BillingMetrics.logPurchasingEvent();
        BillingFlowParams.ProductDetailsParams.Builder details = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.getDetails());
        // Subscriptions are bought with their first offer's token; in-app products have no offer
        // list and go without one.
        if (product.getDetails().getSubscriptionOfferDetails() != null && !product.getDetails().getSubscriptionOfferDetails().isEmpty()) {
            details.setOfferToken(product.getDetails().getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(details.build()))
                .setObfuscatedAccountId(userId.get())
                .build();
        BillingResult result = client.launchBillingFlow(activity, params);
        // Only a launch failure is reported here; the purchase outcome itself comes later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            failPurchase(product.getSku(), MRGSBillingError.google(result.getResponseCode(), result.getDebugMessage()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Read once, so a buyItem running meanwhile can't change the SKU used in this report; with
        // no pending product the SKU is empty.
        MRGSGoogleProduct product = pendingProduct;
        String sku = product != null ? product.getSku() : "";
        // An OK code with a null list falls through to the last branch and is reported as a
        // failure carrying the OK code.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            BillingMetrics.logCanceledEvent();
            MRGSError error = MRGSBillingError.google(result.getResponseCode(), "User canceled purchase");
            BankPurchaseResult cancelled = new BankPurchaseResult(sku, product, error, payloadStorage.getPayload(sku).orElse(""));
            notifyDelegate(d -> d.onReceiveCancelledPurchase(cancelled));
        } else {
            failPurchase(sku, MRGSBillingError.google(result.getResponseCode(), result.getDebugMessage()));
        }
    }

    @Override
    public void restoreTransaction() {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();
        // Both in-app products and subscriptions are queried, and each purchase found takes the
        // same path as a fresh one.
        PurchaseRestorer.create(client, Arrays.asList(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS))
                .restore(purchases -> {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                    // Sent once the loop ends, before any receipt queued in it has been validated.
                    notifyDelegate(MRGSBillingDelegate::onTransactionsRestoreCompleted);
                });
    }

    @Override
    public void redeemPromoCode(String code) {
        MRGSLog.d(TAG + " redeemPromoCode is not supported by Google Play billing");
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        // Opens the store's subscription page for this app in whatever handles ACTION_VIEW.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL + activity.getPackageName())));
    }

    private void handlePurchase(@NonNull Purchase purchase) {
        // Only the first product of a purchase is used; a purchase with no products gets an empty
        // SKU.
        String sku = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        MRGSGoogleProduct product = loadedProducts.get(sku);
        String payload = payloadStorage.getPayload(sku).orElse("");
        // Pending is checked before the product lookup, so a pending purchase is reported even for
        // an unloaded product, and it is not sent for validation.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            BillingMetrics.logPendingEvent();
            BankPurchaseResult pending = new BankPurchaseResult(sku, product, toTransaction(purchase), payload);
            notifyDelegate(d -> d.onReceivePendingPurchase(pending));
            return;
        }
        if (product == null) {
            failPurchase(sku, MRGSBillingError.MRGSBillingError(3, "[MRGS] purchaseComplete: product " + sku + " is not loaded"));
            return;
        }
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        // Stored validations are matched by order id and user id, so the same purchase seen under
        // another user is sent to the server again.
        ValidatedTransaction saved = transactionStorage.findTransaction(purchase.getOrderId(), userId);
        if (saved != null) {
            // Already validated for this user: not sent again.
            finishPurchase(purchase, product, new ValidationResultV2(saved));
        } else if (sentPurchases.put(purchase.getOrderId(), purchase) == null) {
            // put returns the previous entry, so only the first sighting of an order id sends a
            // receipt; repeats while it is in flight are dropped.
            sendReceipt(purchase, product, payload, userId);
        }
    }

    private void sendReceipt(@NonNull Purchase purchase, @NonNull MRGSGoogleProduct product, String payload, String userId) {
        MRGSPayLog.log(TAG, "verify purchase on server", product);
        // The receipt is a JSON object holding the purchase signature and its original JSON.
        String receipt = MRGSJson.stringWithMap(new MRGSMap()
                .addObject("signature", purchase.getSignature()).addObject("data", purchase.getOriginalJson()));
        MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(false);
        try {
            // Micros are turned into units, e.g. "990000" becomes 0.99 in the product currency; a
            // non-numeric micros string falls back to the display price.
            request.setPrice(Long.parseLong(product.getPriceMicros()) * 0.000_001, product.getCurrency());
        } catch (NumberFormatException e) {
            request.setPrice(product.getPrice());
        }
        request.setProductTitle(product.getTitle())
                .setProductDescription(product.getDescription())
                .setProductSku(product.getSku())
                .setProductType(product.getType())
                .setTransactionId(purchase.getOrderId())
                .setTransactionReceipt(receipt)
                .setDeveloperPayload(payload)
                .setUserId(userId)
                .setBilling(getBillingName())
                .setGooglePurchaseInfo(product.getSku(), purchase.getOriginalJson(), purchase.getSignature());
        // The request is only buffered here; its answer reaches requestSuccess or requestFail,
        // where sentPurchase finds the purchase again by order id.
        MRGSTransferManager.addToSendingBuffer(request.build());
    }

    @Override
    public void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap sendingParams) {
        // An answer whose order id is not in sentPurchases, for example a second answer for the
        // same order, is logged and ignored.
        Purchase purchase = sentPurchase(sendingParams);
        if (purchase == null) {
            MRGSLog.d(TAG + " requestSuccess for an unknown purchase: " + result);
            return;
        }
        sentPurchases.remove(purchase.getOrderId());
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        // Saved before finishing so a later restore or repeated update finishes from storage
        // instead of sending again.
        transactionStorage.saveTransaction(new ValidatedTransaction(purchase.getOrderId(), userId, result.getOriginalJson()));
        BillingPurchaseUtilsKtKt.dispatchValidatedPurchase(new BillingTransaction(purchase), result);
        MRGSPayLog.instance().clear();
        // The product is null if it isn't loaded; finishPurchase then acknowledges instead of
        // consuming.
        finishPurchase(purchase, loadedProducts.get(purchase.getProducts().get(0)), result);
    }

    @Override
    public void requestFail(int code, String errString, String paymentId, MRGSMap sendingParams) {
        Purchase purchase = sentPurchase(sendingParams);
        if (purchase != null) {
            sentPurchases.remove(purchase.getOrderId());
        }
        // The pay log is sent with the error text; the failure is reported with an empty SKU when
        // the purchase can't be matched.
        MRGSPayLog.instance().sendToServer(errString);
        failPurchase(purchase != null ? purchase.getProducts().get(0) : "", MRGSBillingError.MRGSBillingError(code, errString));
    }

    @Nullable
    private Purchase sentPurchase(@Nullable MRGSMap sendingParams) {
        // The order id is read from the JSON under SENDING_PARAMS/GOOGLE_DATA; missing data,
        // unparsable JSON or an unknown id all give null.
        Object data = sendingParams != null ? sendingParams.getFromPath("SENDING_PARAMS", "GOOGLE_DATA") : null;
        if (data == null) {
            return null;
        }
        try {
            return sentPurchases.get(new JSONObject(data.toString()).optString("orderId"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A consumable is consumed, anything else acknowledged; then the delegate hears of it once.
     */
    private void finishPurchase(@NonNull Purchase purchase, @Nullable MRGSGoogleProduct product, @NonNull ValidationResultV2 result) {
        // Server data is merged into the transaction before the result is built, so the delegate
        // sees the validated fields.
        String sku = purchase.getProducts().get(0);
        BankTransaction transaction = toTransaction(purchase);
        BillingUtils.mergeTransactionData(transaction, result);
        BankPurchaseResult purchaseResult = new BankPurchaseResult(sku, product, transaction, payloadStorage.getPayload(sku).orElse(""));
        // Only loaded products of type "cons" are consumed; others, and unknown products, are
        // acknowledged.
        if (product != null && "cons".equals(product.getType())) {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (billingResult, token) -> onFinished(billingResult, purchaseResult));
        } else {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    billingResult -> onFinished(billingResult, purchaseResult));
        }
    }

    private void onFinished(@NonNull BillingResult result, @NonNull BankPurchaseResult purchaseResult) {
        // A failed consume or acknowledge is only logged and counted; the delegate still hears of
        // a successful purchase.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            BillingMetrics.logConsumingFailedEvent();
            MRGSLog.error(TAG + " consume or acknowledge failed: " + result);
        }
        BillingMetrics.logPurchasedEvent();
        notifyDelegate(d -> d.onReceiveSuccessfulPurchase(purchaseResult));
    }

    @NonNull
    private static BankTransaction toTransaction(@NonNull Purchase purchase) {
        // Server validation data is not included here; finishPurchase merges it in afterwards.
        BankTransaction transaction = new BankTransaction();
        transaction.setTransactionId(purchase.getOrderId());
        transaction.setRawPurchaseResult(purchase.getOriginalJson());
        transaction.setSignature(purchase.getSignature());
        transaction.setOriginalPurchaseTime(purchase.getPurchaseTime());
        return transaction;
    }

    private void failPurchase(String sku, @NonNull MRGSError error) {
        BillingMetrics.logFailedEvent();
        MRGSLog.error(TAG + " purchase failed: " + error.getErrorText());
        // The product is looked up by SKU and may be null, for example for an invalid or empty
        // SKU.
        BankPurchaseResult result = new BankPurchaseResult(sku, getProductInfo(sku), error, payloadStorage.getPayload(sku).orElse(""));
        notifyDelegate(d -> d.onReceiveFailedPurchase(result));
    }

    private void notifyDelegate(@NonNull games.my.mrgs.utils.optional.Consumer<MRGSBillingDelegate> call) {
        // The delegate is read when the posted task runs, not when it is posted, so a delegate set
        // in between is the one called; with none set the call is dropped.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (delegate.isPresent()) {
                call.accept(delegate.get());
            }
        });
    }
}
