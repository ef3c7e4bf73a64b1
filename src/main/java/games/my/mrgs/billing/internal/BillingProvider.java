/*
 * Holds the store-independent half of a purchase flow; a subclass supplies the store calls through
 * the abstract hooks and reports back through the protected on* methods. requestProductsInfo calls
 * queryProducts, whose results come back through onProductsQueried or onProductsQueryFailed;
 * buyItem checks the request and then calls startPurchase. A receipt recorded with receiptSent is
 * matched by its transaction id when the server answers in requestSuccess or requestFail, and a
 * success is stored and passed to fulfillPurchase. Delegate callbacks are all posted to the UI
 * thread.
 */
package games.my.mrgs.billing.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.BankProductsResponse;
import games.my.mrgs.billing.BankPurchaseResult;
import games.my.mrgs.billing.BankTransaction;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.billing.OnPurchaseValidationListener;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A store that works through hooks: it queries products, starts a purchase, sends the receipt and
 * fulfills the purchase; this base keeps the products and the receipts sent, and tells the
 * delegate on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BillingProvider<P extends MRGSBillingProduct, T extends Transaction> extends MRGSBilling
        implements OnPurchaseValidationListener {

    /**
     * Returned as the billing name and used in log lines.
     */
    @NonNull
    private final String billingName;
    /**
     * Products by SKU, filled by onProductsQueried and never cleared here.
     */
    @NonNull
    private final Map<String, P> products = new ConcurrentHashMap<>();
    /** Receipts on their way to the server, by transaction id. */
    @NonNull
    private final Map<String, MRGSPair<P, T>> sentReceipts = new ConcurrentHashMap<>();
    /**
     * Validations by transaction id and user, consulted on restore so an already validated
     * purchase skips the server.
     */
    @NonNull
    private final TransactionStorage transactionStorage =
            new TransactionStorage(() -> (long) MRGService.getInstance().getServerTime());
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    /**
     * When set, every successful product query is followed by a restore.
     */
    private boolean autoRestore;

    protected BillingProvider(@NonNull String billingName) {
        this.billingName = billingName;
    }

    /**
     * Hook for building the server request of a transaction; it may return null and may throw.
     */
    @Nullable
    public abstract HttpRequest createRequest(@NonNull P product, @NonNull T transaction) throws Exception;

    public abstract void restorePurchases();

    /**
     * Called only after buyItem's checks pass, with the current user id, the product and the
     * original request.
     */
    public abstract void startPurchase(@NonNull Activity activity, @NonNull PurchaseRequestContext<P> orderInfo);

    /**
     * Called with a server validation, either from storage on restore or from requestSuccess on
     * the UI thread; onPurchaseFulfilled and onPurchaseFailed are there to report its outcome.
     */
    public abstract void fulfillPurchase(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result);

    /**
     * Gets the requested pairs from requestProductsInfo with duplicates removed.
     */
    public abstract void queryProducts(@NonNull java.util.Set<? extends MRGSPair<String, String>> productIds);

    /** Sends the transaction's receipt to the server (BankCheckReceipt). */
    protected abstract void queueReceipt(@NonNull P product, @NonNull T transaction);

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public String getBillingName() {
        return billingName;
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        autoRestore = isAutoRestored;
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();
        queryProducts(new HashSet<>(request.getItems()));
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        return new ArrayList<>(products.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        return sku == null ? null : products.get(sku);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();
        P product = products.get(request.getProductId());
        Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
        Activity activity = MRGService.getInstance().getCurrentActivity();
        // Checks run in order and the first failing one is reported: unknown SKU (error 3, no
        // product), no current user, payload over 255 bytes in the default charset, no activity.
        if (product == null) {
            notifyFailed(request.getProductId(), null, null, MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + request.getProductId()));
        } else if (!userId.isPresent()) {
            notifyFailed(product.getSku(), product, null, MRGSBillingError.unknownUser());
        } else if (request.getDeveloperPayload().orElse("").getBytes().length > 255) {
            notifyFailed(product.getSku(), product, null, MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"));
        } else if (activity == null) {
            notifyFailed(product.getSku(), product, null, MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"));
        } else {
            // Nothing about the purchase is kept by this class at this point; the subclass gets
            // user id, product and request in the context.
            startPurchase(activity, new PurchaseRequestContext<>(userId.get(), product, request));
        }
    }

    @Override
    public void restoreTransaction() {
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();
        restorePurchases();
    }

    @Override
    public void redeemPromoCode(String code) {
        MRGSLog.d("MRGSBilling " + billingName + " has no promo codes");
    }

    /**
     * Loaded products are stored before the delegate is told, and a restore, if enabled, runs
     * afterwards so restored purchases find their products.
     */
    protected void onProductsQueried(@NonNull List<P> loaded, @NonNull List<String> unavailable) {
        for (P product : loaded) {
            products.put(product.getSku(), product);
        }
        notifyDelegate(d -> d.onReceiveProductsResponse(BankProductsResponse.newInstance(loaded, unavailable)));
        if (autoRestore) {
            restoreTransaction();
        }
    }

    protected void onProductsQueryFailed(@NonNull MRGSError error) {
        notifyDelegate(d -> d.onReceiveProductsError(BankProductsResponse.newInstance(error)));
    }

    protected void onPurchasePending(@NonNull P product, @NonNull T transaction) {
        // The transaction carries no validation data yet; the order id fills the result's last
        // field.
        BankPurchaseResult result = new BankPurchaseResult(product.getSku(), product, toBankTransaction(transaction, null), transaction.getOrderId());
        notifyDelegate(d -> d.onReceivePendingPurchase(result));
    }

    protected void onPurchaseFailed(@NonNull MRGSError error, @Nullable P product, @Nullable T transaction, @Nullable ValidationResultV2 result) {
        // With no product the failure has an empty SKU.
        notifyFailed(product != null ? product.getSku() : "", product, transaction, error);
    }

    protected void onPurchaseFulfilled(@NonNull P product, @NonNull T transaction, @NonNull ValidationResultV2 result) {
        // The validation result is merged into the transaction the delegate receives.
        BankPurchaseResult purchaseResult = new BankPurchaseResult(product.getSku(), product, toBankTransaction(transaction, result), transaction.getOrderId());
        notifyDelegate(d -> d.onReceiveSuccessfulPurchase(purchaseResult));
    }

    /**
     * Restored purchases already validated for this user are fulfilled at once; the others are
     * sent to the server first.
     */
    protected void onPurchasesRestored(@NonNull List<T> transactions) {
        // Products unknown to this provider are skipped with a log line, so a restore before
        // products are loaded fulfills and sends nothing.
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        for (T transaction : transactions) {
            P product = products.get(transaction.getProductId());
            ValidatedTransaction saved = transactionStorage.findTransaction(transaction.getTransactionId(), userId);
            if (product == null) {
                MRGSLog.d("MRGSBilling restored purchase of an unknown product: " + transaction.getProductId());
            } else if (saved != null) {
                fulfillPurchase(product, transaction, new ValidationResultV2(saved));
            } else {
                queueReceipt(product, transaction);
            }
        }
        // Told once all transactions are handled, before the server has answered any receipt
        // queued in the loop.
        notifyDelegate(MRGSBillingDelegate::onTransactionsRestoreCompleted);
    }

    /** The store sent this transaction's receipt; its answer comes back through requestSuccess. */
    protected void receiptSent(@NonNull P product, @NonNull T transaction) {
        // A later receipt with the same transaction id replaces this entry; the pair has to be
        // stored before the answer arrives or requestSuccess treats it as unknown.
        sentReceipts.put(transaction.getTransactionId(), new MRGSPair<>(product, transaction));
    }

    @Override
    public void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap sendingParams) {
        // remove both finds and clears the entry, so a second answer for the same transaction id
        // is logged as unknown and ignored.
        MRGSPair<P, T> sent = sentReceipts.remove(String.valueOf(sendingParams.getFromPath("POST", "transactionId")));
        if (sent == null) {
            MRGSLog.d("MRGSBilling " + billingName + " validated an unknown receipt: " + result);
            return;
        }
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        // Stored for the current user before fulfilment, so the next restore fulfills from storage
        // instead of queueing the receipt again.
        transactionStorage.saveTransaction(new ValidatedTransaction(sent.second.getTransactionId(), userId, result.getOriginalJson()));
        MRGSThreadUtil.runOnUiThread(() -> fulfillPurchase(sent.first, sent.second, result));
    }

    @Override
    public void requestFail(int code, String errString, String paymentId, MRGSMap sendingParams) {
        // With no sending params nothing is looked up and the failure carries no product or
        // transaction, so its SKU is empty.
        MRGSPair<P, T> sent = sendingParams == null ? null
                : sentReceipts.remove(String.valueOf(sendingParams.getFromPath("POST", "transactionId")));
        MRGSPayLog.instance().sendToServer(errString);
        MRGSError error = MRGSBillingError.MRGSBillingError(code, errString);
        onPurchaseFailed(error, sent != null ? sent.first : null, sent != null ? sent.second : null, null);
    }

    @NonNull
    private static BankTransaction toBankTransaction(@NonNull Transaction transaction, @Nullable ValidationResultV2 result) {
        BankTransaction bankTransaction = new BankTransaction();
        bankTransaction.setTransactionId(transaction.getTransactionId());
        bankTransaction.setOriginalPurchaseTime(transaction.getPurchaseTime());
        bankTransaction.setQuantity(transaction.getQuantity());
        // Validation data is merged only for fulfilled purchases; pending and failed ones carry
        // just the store fields.
        if (result != null) {
            BillingUtils.mergeTransactionData(bankTransaction, result);
        }
        return bankTransaction;
    }

    private void notifyFailed(String sku, @Nullable P product, @Nullable T transaction, @NonNull MRGSError error) {
        MRGSLog.error("MRGSBilling " + billingName + " purchase failed: " + error.getErrorText());
        // Without a transaction the result has no bank transaction and an empty order id.
        BankPurchaseResult result = new BankPurchaseResult(sku, product,
                transaction != null ? toBankTransaction(transaction, null) : null, error,
                transaction != null ? transaction.getOrderId() : "");
        notifyDelegate(d -> d.onReceiveFailedPurchase(result));
    }

    private void notifyDelegate(@NonNull Consumer<MRGSBillingDelegate> call) {
        // The delegate is read when the task runs on the UI thread; with none set the callback is
        // dropped.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (delegate.isPresent()) {
                call.accept(delegate.get());
            }
        });
    }
}
