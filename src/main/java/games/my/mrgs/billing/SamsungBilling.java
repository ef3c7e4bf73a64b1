/*
 * Samsung in-app billing: it loads the store catalogue into an SKU-keyed map, starts payments
 * through the IapHelper, and receives the helper's product, payment, owned-list and consume
 * callbacks as well as the purchase-validation callbacks. A purchase goes from buyItem to
 * startPurchase, which records the pending product and payload, and then to startPayment on the UI
 * thread. onPayment passes the receipt to verifyPurchaseOnServer, which queues a BankCheckReceipt
 * request. The validation answer comes back through requestSuccess or requestFail; both report to
 * the delegate on the UI thread, and success also consumes the Samsung purchase. Buying requires
 * the SKU to be in the loaded catalogue, so requestProductsInfo must complete first.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.samsung.android.sdk.iap.lib.helper.HelperUtil;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.billing.internal.SamsungOperationModeMapper;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.billing.internal.utils.BillingUtils;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class SamsungBilling extends MRGSBilling implements OnGetProductsDetailsListener, OnPaymentListener,
    OnGetOwnedListListener, OnConsumePurchasedItemsListener, OnPurchaseValidationListener
{
    static final String TAG = "MRGSSamsungBilling";

    /**
     * Stays empty until setDelegate is called. Every callback checks whether it is present, so
     * results are dropped silently when no delegate is set.
     */
    Optional<MRGSBillingDelegate> delegate = Optional.empty();
    @NonNull
    Map<String, MRGSBillingProduct> loadedProducts = new TreeMap<>();
    IapHelper iapHelper;
    /**
     * When this is true, each successful product load is followed by restoreTransaction.
     */
    private boolean autoRestoreEnabled;

    /**
     * Purchase currently in flight. It is set by startPurchase, or by onPayment or
     * onGetOwnedProducts when it is empty. Its transaction id and receipt are read when validation
     * succeeds, and it is emptied once consume has been requested.
     */
    private Optional<BillingProduct> pendingProduct = Optional.empty();
    /**
     * Список идентификаторов товаров при покупке которых происходит отправка данных на сервер
     * для проверки чека
     */
    private final List<String> pendingSkus = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps the developer payload for each SKU from startPurchase, so that onPayment can attach it
     * to the product before verification.
     */
    private final PayloadStorage payloadStorage = new PayloadStorage();

    @VisibleForTesting
    SamsungBilling(MRGSSamsungBillingParams params) {
        MRGSLog.d("MRGSSamsungBilling init with: " + params);
        Preconditions.checkNotNull(params, "SamsungBillingParams cannot be null.");
        Preconditions.checkNotNull(params.getOperationMode(), "SamsungBillingParams#OperationMode cannot be null.");
        iapHelper = IapHelper.getInstance(MRGService.getAppContext());
        iapHelper.setOperationMode(SamsungOperationModeMapper.toHelperOperationMode(params.getOperationMode()));
    }


    @Override
    public String getBillingName() {
        return "samsung";
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public void redeemPromoCode(String promoCode) {}

    @Override
    public void autoRestoreTransactions(boolean autoRestore) {
        autoRestoreEnabled = autoRestore;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // The helper's package check returns 0 when the Samsung store is usable, and any other
        // code is treated as unavailable.
        int checkAppsPackage = HelperUtil.checkAppsPackage(context);
        return checkAppsPackage == 0;
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback callback) {
        // When no callback is given, nothing is checked or reported.
        if (callback != null) {
            callback.onAvailable(isBillingAvailable(context));
        }
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        MRGSLog.d("Not supported yet for samsung billing");
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest requests) {
        // The request's contents are ignored and the whole catalogue is loaded each time.
        loadProductsInternal();
}

    private void loadProductsInternal() {
        MRGSLog.function();

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();

        MRGSLog.d(TAG + " getProductsInfoInternal");
        // The answer arrives asynchronously in onGetProducts, which fills loadedProducts.
        iapHelper.getProductsDetails("", this);
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        MRGSLog.function();
        //noinspection unchecked
        return new ArrayList<>(loadedProducts.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(@NonNull String sku) {
        return loadedProducts.get(sku);
    }

    @Override
    public void buyItem(String sku) {
        buyItem(sku, "");
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        // The cast holds because convertProducts stores only BillingProduct instances.
        BillingProduct product = (BillingProduct)getProductInfo(sku);
        if (product == null) {
            requestFail(3, "Invalid SKU: " + sku, "", null);
            return;
        }
        // A null payload becomes an empty string before the request is built.
        MRGSBillingEntities.MRGSBankPurchaseRequest request = new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload != null ? developerPayload : "");
        startPurchase(request);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        if (request == null) {
            requestFail(3, "MRGSBankPurchaseRequest can not be null", "", null);
            return;
        }
        startPurchase(request);
    }

    /**
     * Checks, in order, that the SKU is loaded (code 3), that a current user exists (code 2) and
     * that the payload size is within the limit (code 1). Each failure goes through requestFail
     * and stops the purchase.
     */
    private void startPurchase(@NonNull MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSLog.function();
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();

        BillingProduct product = (BillingProduct)getProductInfo(request.getProductId());
        if (product == null) {
            requestFail(3, "Invalid SKU: " + request.getProductId(), "", null);
            return;
        }
        if (!MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
            requestFail(2,
                    "[MRGS] BuyItem: Current user is unknown! Payment is not avalable!", "", null);
            return;
        }

        String developerPayload = request.getDeveloperPayload().orElse("");
        // The limit counts encoded bytes, not characters. For example, 200 Cyrillic letters encode
        // to 400 UTF-8 bytes and are rejected.
        if (developerPayload != null && developerPayload.getBytes().length > 255) {
            requestFail(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)", request.getProductId(), null);
            return;
        }

        // These are stored before the payment is launched, so onPayment can find the product and
        // its payload when Samsung answers.
        pendingProduct = Optional.of(product);
        payloadStorage.putPayload(request.getProductId(), developerPayload);
        MRGSThreadUtil.runOnUiThread(() -> launchPayment(request, developerPayload));
    }

    @Override
    public void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap sendingParams) {
        // Validation-listener callback. The work is moved to the UI thread, where delegate calls
        // and consume take place.
        MRGSThreadUtil.runOnUiThread(() -> handleValidationSuccess(result, sendingParams));
    }

    @Override
    public void requestFail(int err, String locErr, String productId, MRGSMap sendingParams) {
        // sendingParams is not used here. Local checks in this class also call this method, which
        // makes their errors take the same delegate path.
        MRGSThreadUtil.runOnUiThread(() -> handlePurchaseFailure(productId, locErr, err));
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.function();

        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();

        // The result arrives in onGetOwnedProducts, where unconsumed items are sent for
        // verification again.
        iapHelper.getOwnedList("all", this);
    }

    private void notifyCancelled(MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveCancelledPurchase(purchaseResult);
        }
    }

    private void launchPayment(MRGSBillingEntities.MRGSBankPurchaseRequest request, String developerPayload) {
        iapHelper.startPayment(request.getProductId(), developerPayload != null ? developerPayload : "", false, this);
    }

    /**
     * Builds the success result from the pending product's id and receipt, the original purchase
     * time stored in the request, and the server's validation data. It then consumes the Samsung
     * purchase.
     */
    private void handleValidationSuccess(ValidationResultV2 result, MRGSMap sendingParams) {
        String productId = result.getProductId();
        MRGSPayLog.log(TAG, "request success for item: " + productId);
        BillingProduct product = (BillingProduct)getProductInfo(productId);
        if (product != null) {
            // Removing the SKU lets a later receipt for the same SKU be verified. When the product
            // is unknown, every pending SKU is cleared.
            pendingSkus.remove(product.getSku());
        } else {
            pendingSkus.clear();
        }

        if (delegate.isPresent()) {
            BankTransaction transaction = new BankTransaction();
            transaction.setTransactionId(pendingProduct.isPresent() ? pendingProduct.get().transactionId : "");
            transaction.setRawPurchaseResult(pendingProduct.isPresent() ? pendingProduct.get().transactionReceipt : "");
            // This reads back the originalPurchaseTime that verifyPurchaseOnServer placed under
            // SENDING_PARAMS/SAMSUNG_ITEM.
            transaction.setOriginalPurchaseTime(getOriginalPurchaseTime(sendingParams));
            BillingUtils.mergeTransactionData(transaction, result);
            BankPurchaseResult purchaseResult = new BankPurchaseResult(productId, product, transaction, product.developerPayload);
            delegate.get().onReceiveSuccessfulPurchase(purchaseResult);
        }
        MRGSPayLog.instance().clear();

        // Consume is requested only after the delegate has been told. Its outcome is only logged,
        // in onConsumePurchasedItems.
        if (pendingProduct.isPresent()) {
            iapHelper.consumePurchasedItems(pendingProduct.get().transactionReceipt, this);
            pendingProduct = Optional.empty();
        }
    }

    /**
     * Reports a failed validation or a local failure to the delegate. When the SKU is unknown, or
     * the lookup throws, an empty BillingProduct stands in so that a result can still be built.
     */
    private void handlePurchaseFailure(String productId, String locErr, int errorCode) {
        MRGSPayLog.log(TAG, "request fail for item: " + productId);
        BillingProduct product;
        try {
            product = (BillingProduct)getProductInfo(productId);
            if (product != null) {
                pendingSkus.remove(product.getSku());
            } else {
                product = new BillingProduct();
                pendingSkus.clear();
            }
        } catch (NullPointerException e) {
            product = new BillingProduct();
            pendingSkus.clear();
        }
        // The payment log goes to the server whether or not a delegate is set.
        MRGSPayLog.instance().sendToServer(locErr);
        if (delegate.isPresent()) {
            MRGSBillingEntities.MRGSBankTransaction transaction = SamsungBillingHelper.toBankTransaction(product);
            // The receipt is attached only when the helper returns the concrete BankTransaction
            // type.
            if (transaction instanceof BankTransaction) {
                ((BankTransaction) transaction).setRawPurchaseResult(product.transactionReceipt);
            }

            MRGSError error = MRGSBillingError.MRGSBillingError(errorCode, locErr);
            BankPurchaseResult result = new BankPurchaseResult(product.getSku(), product, transaction, error, product.developerPayload);
            delegate.get().onReceiveFailedPurchase(result);
        }
    }

    /**
     * Builds a cancellation result that carries an error with code 0. When no purchase is pending,
     * the result has an empty SKU and no product.
     */
    private void handleCancelledPurchase(@Nullable BillingProduct product) {
        MRGSLog.function();
        BankPurchaseResult result;
        if (product != null) {
            BankTransaction transaction = new BankTransaction();
            transaction.setTransactionId(product.transactionId);
            transaction.setRawPurchaseResult(product.transactionReceipt);
            result = new BankPurchaseResult(product.getSku(), product, transaction,
                    product.developerPayload);
            result.error = MRGSBillingError.MRGSBillingError(0, "User canceled purchase");
        } else {
            result = new BankPurchaseResult("", null,
                    MRGSBillingError.MRGSBillingError(0, "User canceled purchase but purchase item is empty"), "");
        }
        // Cancellations go to onReceiveCancelledPurchase, not to the failure callback, and are
        // posted to the UI thread.
        deliverResult(result);
    }

    private void deliverResult(MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSThreadUtil.runOnUiThread(() -> notifyCancelled(purchaseResult));
    }

    /**
     * Queues a BankCheckReceipt request whose answer comes back through requestSuccess or
     * requestFail. A SKU that is already in pendingSkus is skipped, so repeated callbacks do not
     * send the same check twice.
     */
    private void verifyPurchaseOnServer(@NonNull BillingProduct product, String paymentId, String purchaseId,
           @Nullable String verifyUrl, long originalPurchaseTime) {
        if (!pendingSkus.contains(product.getSku())) {
            MRGSPayLog.log(TAG, "verify purchase on server");
            MRGSMap SamsungItem = new MRGSMap();
            SamsungItem.put("localizedDescription", product.description);
            SamsungItem.put("localizedTitle", product.title);
            SamsungItem.put("productIdentifier", product.sku);

            try {
                // Micros are converted to units. For example, 1990000 × 0.000001 = 1.99, sent
                // together with the currency code.
                final long amountMicros = Long.parseLong(product.getPriceMicros());
                String currency = product.getCurrency();
                if (amountMicros > 0 && !MRGSStringUtils.isEmpty(currency)) {
                    SamsungItem.put("price", amountMicros * 0.000001);
                    SamsungItem.put("localeIdentifier", currency);
                } else {
                    // When the micros value is not positive, the currency is empty, or parsing
                    // throws, the display price string is sent instead.
                    SamsungItem.put("price", product.price);
                }
            } catch (Throwable e) {
                SamsungItem.put("price", product.price);
            }

            MRGSMap product2Send = new MRGSMap();
            product2Send.put("productId", product.sku);
            product2Send.put("transaction_id", paymentId);
            product2Send.put("price_amount_micros", product.getPriceMicros());
            product2Send.put("price_currency_code", product.getCurrency());
            product2Send.put("type", product.type);
            product2Send.put("originalPurchaseTime", originalPurchaseTime);

            MRGSMap params2Send = new MRGSMap();
            MRGSMap getSection = new MRGSMap();
            getSection.put("action", "BankCheckReceipt");
            getSection.put("sq", product.sku);
            params2Send.put("GET", getSection);

            // The ids are kept on the product, because handleValidationSuccess and consume read
            // them from pendingProduct later.
            product.transactionId = paymentId;
            product.transactionReceipt = purchaseId;

            MRGSMap postSection = new MRGSMap();
            postSection.put("transactionReceipt", purchaseId);
            postSection.put("transactionIdentifier", product.sku);
            postSection.put("transactionId", paymentId);
            postSection.put("product", SamsungItem);
            postSection.put("platform", "Android");
            postSection.put("billing", "samsung");

            if (!MRGSStringUtils.isEmpty(product.developerPayload)) {
                postSection.put("developerPayload", product.developerPayload);
            }

            if (MRGSStringUtils.isNotEmpty(verifyUrl)) {
                postSection.put("verifyUrl", verifyUrl);
            }

            params2Send.put("POST", postSection);

            MRGSMap sending = new MRGSMap();
            sending.put("SEND_NOW", true);
            sending.put("SECURE", true);
            // SAMSUNG_ITEM carries originalPurchaseTime back to getOriginalPurchaseTime when
            // validation succeeds.
            sending.put("SAMSUNG_ITEM", product2Send);
            params2Send.put("SENDING_PARAMS", sending);
            MRGSLog.vp("billing params2Send = " + params2Send);
            // The SKU is marked pending just before the request is queued, and it stays blocked
            // until requestSuccess or requestFail removes it.
            pendingSkus.add(product.getSku());
            MRGSTransferManager.addToSendingBuffer(params2Send);
            MRGSLog.d("Product info was send");
        }
    }

    /**
     * A null PurchaseVo fails with code 0. A missing payment id or purchase id fails with code 3.
     * Only a complete receipt goes on to the server check.
     */
    private void verifyPurchaseVo(PurchaseVo purchaseVo, BillingProduct product) {
        if (purchaseVo == null) {
            requestFail(0, "[Billing] Ответ сервера Samsung не содержал поля 'paymentId'", product.sku, null);
            return;
        }

        final String paymentId = purchaseVo.getPaymentId();
        if (MRGSStringUtils.isEmpty(paymentId)) {
            requestFail(3, "[Billing] Ответ сервера Samsung не содержал поля 'paymentId'", product.sku, null);
            return;
        }
        final String purchaseId = purchaseVo.getPurchaseId();
        if (MRGSStringUtils.isEmpty(purchaseId)) {
            requestFail(3, "[Billing] Ответ сервера Samsung не содержал поля 'purchaseId'", product.sku, null);
            return;
        }

        verifyPurchaseOnServer(product, paymentId, purchaseId, purchaseVo.getVerifyUrl(), getPurchaseTime(purchaseVo));
    }

    private BillingProduct toBillingProduct(ProductVo product) {
        BillingProduct billingProduct = new BillingProduct();
        billingProduct.sku = product.getItemId();
        billingProduct.title = product.getItemName();
        billingProduct.description = product.getItemDesc();
        billingProduct.price = product.getItemPriceString();
        billingProduct.currency = product.getCurrencyCode();
        // The price is scaled to micros and rounded. For example, 1.99 gives 1990000, which
        // verifyPurchaseOnServer later converts back.
        billingProduct.priceMicros = String.valueOf(Math.round(product.getItemPrice().doubleValue() * 1000000));
        // Any type other than "subscription" is treated as consumable.
        billingProduct.type = product.getType().equals("subscription") ? "subs" : "cons";
        return billingProduct;
    }

    private ArrayList<MRGSBillingProduct> convertProducts(ArrayList<ProductVo> products) {
        ArrayList<MRGSBillingProduct> _list = new ArrayList<>(products.size());
        // The map is cleared before it is refilled, so SKUs that the store no longer returns
        // disappear.
        loadedProducts.clear();
        for (ProductVo item : products) {
            BillingProduct billingProduct = toBillingProduct(item);
            loadedProducts.put(billingProduct.sku, billingProduct);
            _list.add(billingProduct);
        }
        return _list;
    }

    @NonNull
    public static SamsungBilling create(MRGSSamsungBillingParams params) {
        return new SamsungBilling(params);
    }

    @Override
    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> arrayList) {
        MRGSLog.d(TAG + " onGetProducts " + errorVo);
        // A null ErrorVo counts as failure, because success needs a non-null ErrorVo with code 0.
        if (errorVo == null) {
            final String errorText = "Unknown error loading products info from Samsung Store";
            MRGSLog.error(errorText);
            MRGSError error = MRGSBillingError.MRGSBillingError(0, errorText);
            if (delegate.isPresent()) {
                delegate.get().onReceiveProductsError(BankProductsResponse.newInstance(error));
            }
        } else if (errorVo.getErrorCode() != 0) {
            final String errorText = String.format(Locale.US, "Error %s loading products info from Samsung Store. %d",
                    errorVo.getErrorString(), errorVo.getErrorCode());
            MRGSLog.error(errorText);
            // The store's own code and text are kept in the error.
            MRGSError error = MRGSBillingError.SamsungError(errorVo.getErrorCode(), errorVo.getErrorString());
            if (delegate.isPresent()) {
                delegate.get().onReceiveProductsError(BankProductsResponse.newInstance(error));
            }
        } else {
            ArrayList<MRGSBillingProduct> _list = convertProducts(arrayList);
            if (delegate.isPresent()) {
                BankProductsResponse response = BankProductsResponse.newInstance(_list, Collections.<String>emptyList());
                delegate.get().onReceiveProductsResponse(response);
            }
            // Restore runs only after the catalogue is loaded, because owned items are matched
            // against loadedProducts.
            if (autoRestoreEnabled) {
                restoreTransaction();
            }
        }
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> arrayList) {
        if (errorVo != null) {
            if (errorVo.getErrorCode() != 0) {
                String failureReason = String.format(Locale.US, "Error %s onGetOwnedProducts. %d",
                        errorVo.getErrorString(), errorVo.getErrorCode());
                MRGSLog.error(failureReason);
            }

            // Only consumable entries of type "item" are handled. An item missing from the
            // catalogue is logged and skipped.
            for (OwnedProductVo purchaseVo : arrayList) {
                if (purchaseVo.getType().equals("item") && purchaseVo.getIsConsumable()) {
                    final BillingProduct item = (BillingProduct) getProductInfo(purchaseVo.getItemId());
                    if (item != null) {
                        item.transactionReceipt = purchaseVo.getPurchaseId();
                        item.transactionId = purchaseVo.getPaymentId();
                        item.developerPayload = purchaseVo.getPassThroughParam();
                        // pendingProduct is overwritten for each match, so after the loop it holds
                        // the last item sent for verification.
                        pendingProduct = Optional.of(item);
                        verifyPurchaseOnServer(item, purchaseVo.getPaymentId(), purchaseVo.getPurchaseId(), null,
                                getPurchaseTime(purchaseVo));
                    } else {
                        MRGSLog.error("onGetOwnedProducts MRGSPurchaseItem is empty for productId " +
                                purchaseVo.getItemId());
                    }
                }
            }
        }
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        // Error code 1: the user canceled the payment
        if (errorVo != null && errorVo.getErrorCode() == 1) {
            handleCancelledPurchase(pendingProduct.orElse(null));
        }
        // Handle error or if purchaseVo is null
        else if ((errorVo == null && purchaseVo == null)
                || (errorVo != null
                && errorVo.getErrorCode() != 0)) {
            MRGSError error;
            if (errorVo == null) {
                error = MRGSBillingError.MRGSBillingError(0, "Unknown error onPayment from Samsung Store");
            } else {
                final String errorText = String.format(Locale.US, "Error %s loading products info from Samsung Store. %d",
                        errorVo.getErrorString(), errorVo.getErrorCode());
                error = MRGSBillingError.MRGSBillingError(0, errorText);
            }
            MRGSLog.error(error.getErrorText());
            if (delegate.isPresent()) {
                String sku = pendingProduct.isPresent() ? pendingProduct.get().getSku() : "";
                BankPurchaseResult result = new BankPurchaseResult(sku, pendingProduct.orElse(null), error, "");
                delegate.get().onReceiveFailedPurchase(result);
            }
        } else if (purchaseVo != null) {
            // When no purchase is pending, the product is taken from the catalogue and given the
            // receipt ids before verification.
            if (!pendingProduct.isPresent()) {
                BillingProduct item = (BillingProduct) getProductInfo(purchaseVo.getPurchaseId());
                if (item == null) {
                    MRGSError error = MRGSBillingError.MRGSBillingError(0, "Samsung onPayment item is null");
                    if (delegate.isPresent()) {
                        String sku = pendingProduct.isPresent() ? pendingProduct.get().getSku() : "";
                        BankPurchaseResult result = new BankPurchaseResult(sku, pendingProduct.orElse(null), error, "");
                        delegate.get().onReceiveFailedPurchase(result);
                    }
                    return;
                }
                item.transactionId = purchaseVo.getPaymentId();
                // get the return receipt
                item.transactionReceipt = purchaseVo.getPurchaseId();
                pendingProduct = Optional.of(item);
            }
            // The payload saved by startPurchase replaces the product's developerPayload, so it is
            // included in the server check.
            Optional<String> payload = payloadStorage.getPayload(pendingProduct.get().sku);
            if (payload.isPresent()) {
                pendingProduct.get().developerPayload = payload.get();
            }
            verifyPurchaseVo(purchaseVo, pendingProduct.get());
        } else {
            MRGSError error = MRGSBillingError.MRGSBillingError(0, "onPayment don't have error, but also don't have purchaseVo");
            MRGSLog.error(error.getErrorText());
            if (delegate.isPresent()) {
                String sku = pendingProduct.isPresent() ? pendingProduct.get().getSku() : "";
                BankPurchaseResult result = new BankPurchaseResult(sku, pendingProduct.orElse(null), error, "");
                delegate.get().onReceiveFailedPurchase(result);
            }
        }
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> arrayList) {
        // Consume results are only logged, and no delegate callback follows.
        if (errorVo != null) {
            if (errorVo.getErrorCode() != 0) {
                MRGSLog.error("Samsung billing onConsumePurchasedItems eror " + errorVo.getErrorCode());
            } else {
                for (ConsumeVo item : arrayList) {
                    MRGSLog.d("Samsung billing Consumed item " + item.dump());
                }
            }
        }
    }

    private long getPurchaseTime(@NonNull PurchaseVo purchaseVo) {
        return parseDate(purchaseVo.getPurchaseDate());
    }

    private long getPurchaseTime(@NonNull OwnedProductVo purchaseVo) {
        return parseDate(purchaseVo.getPurchaseDate());
    }

    /**
     * Parses the store's "yyyy-MM-dd HH:mm:ss" text in the default time zone into epoch
     * milliseconds. A null or malformed date gives 0.
     */
    private long parseDate(String purchaseDate) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = df.parse(purchaseDate);
            long epoch = date.getTime();
            return epoch;
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private long getOriginalPurchaseTime(@NonNull MRGSMap sendingParams) {
        try {
            // A missing path, a null value or a non-Long value throws inside the try block, and 0
            // is returned instead.
            long originalPurchaseTime = (Long)sendingParams.getFromPath("SENDING_PARAMS", "SAMSUNG_ITEM", "originalPurchaseTime");
            return originalPurchaseTime;
        } catch (Exception e) {
            return 0;
        }
    }
}
