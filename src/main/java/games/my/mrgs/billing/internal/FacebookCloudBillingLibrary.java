/*
 * Runs Facebook cloud billing by putting every product query, restore and purchase behind a shared
 * availability check. Each of those calls queues a listener in billingCallbacks, and the first
 * call made while no check is pending starts z1.g_2.g. When that check answers, onBillingReady
 * hands one ready flag and error to all queued listeners at once and clears the queue. Successful
 * or cancelled purchases become BankCheckReceipt objects queued on MRGSTransferManager.
 * Consumption runs z1.g_2.b on a background thread and reports back through the base class notify
 * methods.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.BillingMetrics;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookCloudBillingLibrary extends BaseBillingLibrary<FacebookProduct, FacebookPurchase> {

    /**
     * Error code that handlePurchaseResponse treats as a user cancellation: such a purchase still
     * sends a receipt, without purchase data, instead of being reported as failed.
     */
    private static final int CANCELED_ERROR_CODE = 2581004;

    @NonNull private final Context context;
    /**
     * Listeners waiting for the current availability check. Access is guarded by synchronizing on
     * the list itself, and onBillingReady empties it before the listeners run.
     */
    @NonNull private final List<BiConsumer<Boolean, MRGSError>> billingCallbacks = new ArrayList<>();
    /**
     * True while an availability request is outstanding, so later callers only queue a listener
     * instead of starting another request; onBillingReady resets it inside the lock.
     */
    private volatile boolean isCheckingAvailability = false;

    public FacebookCloudBillingLibrary(@NonNull Context context) {
        super("facebook-cloud");
        this.context = context;
        Preconditions.checkNotNull(context, "Context cannot be null.");
    }

    @NonNull
    @Override
    public HttpRequest createRequest(@NonNull FacebookProduct product, @NonNull FacebookPurchase purchase) throws Exception {
        return null;
    }

    /**
     * Maps a purchase response to one outcome. A null response or a null JSON body fails the
     * purchase with code 0. A Facebook error either logs a cancellation and sends a product-only
     * receipt, or fails with an MRGSBillingError built from that error. Any other JSON body is
     * parsed into FacebookPurchaseData and sent as a receipt. Metrics are logged only on the
     * cancel, error and success branches, not on the null cases.
     */
    public void handlePurchaseResponse(@NonNull PurchaseRequestContext<FacebookProduct> requestContext, @Nullable GraphResponse response) {
        MRGSLog.d("MRGSBilling InAppPurchaseLibrary.purchase: " + response);

        final FacebookProduct product = requestContext.getProduct();
        if (response == null) {
            notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase response is null"), product, null, null);
            return;
        }

        final FacebookRequestError error = response.getError();
        if (error != null) {
            final int errorCode = error.b();

            // check user cancellation - send receipt
            if (errorCode == CANCELED_ERROR_CODE) {
                BillingMetrics.logCanceledEvent();
                // With no purchase object, the receipt carries only the product fields, billing
                // name, user id and product type.
                sendReceipt(product, null);
            } else {
                final MRGSError billingError = MRGSBillingError.facebook(errorCode, error.c());
                BillingMetrics.logFailedEvent();
                notifyPurchaseFailed(billingError, product, null, null);
            }
            return;
        }

        final JSONObject receiptData = response.getJSONObject();
        if (receiptData == null) {
            notifyPurchaseFailed(MRGSBillingError.MRGSBillingError(0, "Purchase data is null"), product, null, null);
            return;
        }
        BillingMetrics.logPurchasedEvent();

        final FacebookPurchaseData purchase = FacebookPurchaseData.fromJson(receiptData);
        sendPurchaseReceipt(product, purchase);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return true;
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBilling.MRGSBillingAvailableCallback callback) {
        // A null callback is ignored entirely and does not start a check.
        if (callback != null) {
            addAvailabilityCallback(context, (result, e) -> notifyAvailable(callback, result, e));
        }
    }

    /**
     * Only the boolean reaches the caller's callback; the MRGSError argument is not passed on.
     */
    private static void notifyAvailable(@NonNull MRGSBilling.MRGSBillingAvailableCallback callback, Boolean result, MRGSError e) {
        callback.onAvailable(result);
    }

    /**
     * Queues the listener under the list lock, then starts a check unless one is already pending.
     * For example, if purchase and queryProducts are called back to back while the first check is
     * still pending, two listeners are queued, one z1.g_2.g call is made, and both listeners
     * receive the same result.
     */
    private void addAvailabilityCallback(@NonNull Context context, @NonNull BiConsumer<Boolean, MRGSError> listener) {
        synchronized (billingCallbacks) {
            billingCallbacks.add(listener);
        }

        if (!isCheckingAvailability) {
            isCheckingAvailability = true;
            z1.g_2.g(context, response -> onBillingReady(response));
        }
    }

    /**
     * Snapshots and clears the queued listeners and the pending flag in one locked step. Listeners
     * added while these run therefore start a fresh check rather than joining a list that has
     * already been drained.
     */
    private void onBillingReady(@NonNull GraphResponse response) {
        MRGSLog.d("MRGSBilling InAppPurchaseLibrary.onReady: " + response);

        final List<BiConsumer<Boolean, MRGSError>> listeners;
        synchronized (billingCallbacks) {
            listeners = new ArrayList<>(billingCallbacks);
            billingCallbacks.clear();
            isCheckingAvailability = false;
        }
        final FacebookRequestError error = response.getError();
        final MRGSError billingError = (error != null)
                ? MRGSBillingError.facebook(error.b(), "ErrorMessage: + " + error.c() + ", original response: " + response)
                : null;
        final JSONObject data = response.getJSONObject();
        // Billing counts as ready only when the body is a JSON object with no keys. For example,
        // {} gives true, while a null body or a body with one key gives false.
        final boolean result = (data != null) && (data.length() == 0);

        // Billing ready/not ready
        for (final BiConsumer<Boolean, MRGSError> listener : listeners) {
            // The same result and error are passed to each listener in the order the listeners
            // were queued.
            listener.accept(result, billingError);
        }
    }

    // Also used when the user cancels the transaction, then without a purchase
    private void sendReceipt(@NonNull FacebookProduct product, @Nullable FacebookPurchase purchase) {
        final MRGSRequest.BankCheckReceipt receipt = new MRGSRequest.BankCheckReceipt(false);

        // Price is set only when the purchase has a non-empty price string; Double.parseDouble
        // throws NumberFormatException if that string is not numeric.
        if (purchase != null) {
            final String price = purchase.getPrice();
            if (MRGSStringUtils.isNotEmpty(price)) {
                receipt.setPrice(Double.parseDouble(price), purchase.getCurrency());
            }
        }
        receipt.setProductDescription(product.getDescription())
                .setProductTitle(product.getTitle())
                .setProductSku(product.getSku());
        if (purchase != null) {
            receipt.setTransactionReceipt(purchase.getReceipt())
                    .setTransactionId(purchase.getTransactionId())
                    .setDeveloperPayload(purchase.getDeveloperPayload());
        }
        receipt.setBilling(getBillingName());
        // An absent current user id is sent as an empty string.
        receipt.setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
        receipt.setProductType(product.getType());

        // The receipt is only queued here; this method does not report the purchase as finished or
        // failed.
        MRGSTransferManager.addToSendingBuffer(receipt);
    }

    @Override
    public void queryProducts(@NonNull Set<? extends MRGSPair<String, String>> identifiers) {
        // Product lookup waits for the availability check. Each identifier pairs a SKU with its
        // product type, which SkuDetailsCollector needs to build FacebookProduct objects.
        addAvailabilityCallback(context, (result, e) -> queryProductsAfterCheck(identifiers, result, e));
    }

    private void queryProductsAfterCheck(Set<? extends MRGSPair<String, String>> identifiers, Boolean result, MRGSError e) {
        if (result) {
            new SkuDetailsCollector(context, identifiers).collect(new QueryProductsCallback(this, identifiers));
        } else {
            // Reports the check's error, which is null when the check failed without a Facebook
            // error, for example because the body had keys.
            notifyProductsFailed(e);
        }
    }

    @Override
    public void restoreTransaction() {
        addAvailabilityCallback(context, (result, e) -> restoreAfterCheck(result, e));
    }

    private void restoreAfterCheck(Boolean result, MRGSError e) {
        // Shared list that RestoreTransactionCallback fills. When billing is unavailable, the list
        // is reported empty so the caller still gets a restore result.
        final List<FacebookPurchase> containers = new ArrayList<>();
        if (result) {
            final Collector<List<FacebookPurchaseData>> purchaseCollector = new FacebookPurchasesCollector(context);
            purchaseCollector.collect(new RestoreTransactionCallback(this, containers));
        } else {
            MRGSLog.d("MRGSBilling restoreTransaction failed, cause: " + e);
            notifyTransactionsRestored(containers);
        }
    }

    @Override
    public void purchase(@NonNull Activity activity, @NonNull PurchaseRequestContext<FacebookProduct> requestContext) {
        // The Activity argument is not used; the purchase flow works with the stored context.
        addAvailabilityCallback(context, (result, e) -> purchaseAfterCheck(requestContext, result, e));
    }

    @SuppressWarnings("unused")
    private void purchaseAfterCheck(PurchaseRequestContext<FacebookProduct> requestContext, Boolean result, MRGSError e) {
        final FacebookProduct product = requestContext.getProduct();
        if (result) {
            final String sku = product.getSku();
            final String developerPayload = requestContext.getDeveloperPayload();
            BillingMetrics.logPurchasingEvent();
            // Logs the purchasing metric, then starts z1.g_2.h with the SKU and developer payload.
            // Its response is routed to handlePurchaseResponse.
            z1.g_2.h(context, sku, developerPayload, response -> handlePurchase(requestContext, response));
        } else {
            // Fails with the check's error, which may be null.
            notifyPurchaseFailed(e, product, null, null);
        }
    }

    @SuppressWarnings("unused")
    private void handlePurchase(PurchaseRequestContext<FacebookProduct> requestContext, GraphResponse response) {
        handlePurchaseResponse(requestContext, response);
    }


    @SuppressWarnings("UnusedDeclaration")
    private void sendPurchaseReceipt(@NonNull FacebookProduct product, @NonNull FacebookPurchaseData purchase) {
        // Wraps the parsed data in a FacebookPurchase so sendReceipt can read the price, currency,
        // receipt, transaction id and payload from it.
        sendReceipt(product, new FacebookPurchase(purchase));
    }

    @MainThread
    @Override
    public void consumePurchase(@NonNull FacebookProduct product, @NonNull FacebookPurchase purchase, @NonNull ValidationResultV2 validationResult) {
        // Already-consumed purchases are reported at once on the calling thread. Others start
        // z1.g_2.b off the main thread, and the outcome arrives through onConsumeResponse.
        if (purchase.isConsumed()) {
            notifyPurchaseConsumed(product, purchase, validationResult);
        } else {
            MRGSThreadUtil.invokeInBackground(() -> requestConsume(purchase, product, validationResult));
        }
    }

    private void requestConsume(FacebookPurchase purchase, FacebookProduct product, @NonNull ValidationResultV2 validationResult) {
        z1.g_2.b(context, purchase.getPurchaseToken(), response -> onConsumeResponse(product, purchase, validationResult, response));
    }

    private void onConsumeResponse(FacebookProduct product, FacebookPurchase purchase, @NonNull ValidationResultV2 validationResult, GraphResponse response) {
        // A null response fails with code 0, a response carrying a Facebook error fails with an
        // error built from it, and any other response counts as consumed. Failures go through
        // notifyPurchaseFailed together with the purchase and its validation result.
        final MRGSError error;
        if (response == null) {
            error = MRGSBillingError.MRGSBillingError(0, "InAppPurchaseLibrary.consumePurchase, failed: response is null");
        } else {
            final FacebookRequestError requestError = response.getError();
            error = (requestError != null) ? MRGSBillingError.facebook(requestError.b(), requestError.c()) : null;
        }
        if (error != null) {
            BillingMetrics.logConsumingFailedEvent();
            notifyPurchaseFailed(error, product, purchase, validationResult);
        } else {
            notifyPurchaseConsumed(product, purchase, validationResult);
        }
    }
}
