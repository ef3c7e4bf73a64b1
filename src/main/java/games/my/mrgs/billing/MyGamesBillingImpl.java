/*
 * Runs purchases through the SDK's own web checkout. Products are fetched from the server and
 * cached in products by id. buyItem checks the cache, the current user and the activity, then
 * fetches the device id, builds the checkout parameters and opens the payment page through a
 * lazily built BillingClient2. That client reports back to onResult, which turns a cancel or
 * failure straight into a delegate call but sends a paid order to the server check first, so that
 * only onChecked reports success. Every delegate call goes through notifyDelegate, and regions and
 * client are each created once, on first use, under this object's lock.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.internal.BillingResultCallback;
import games.my.mrgs.billing.internal.PurchaseParams;
import games.my.mrgs.billing.internal.QueryParams;
import games.my.mrgs.billing.internal.mygames.BillingClient2;
import games.my.mrgs.billing.internal.mygames.GamesProduct;
import games.my.mrgs.billing.internal.mygames.MyGamesBillingKt;
import games.my.mrgs.billing.internal.mygames.MygamesProduct;
import games.my.mrgs.billing.internal.mygames.MygamesProductRequest;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.utils.AppsFlyerUtils;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's own web checkout: products from the server (payments/mygames/products), the payment
 * page in a custom tab or MyGamesBillingActivity, its result heard back (PURCHASES_UPDATED) and a
 * paid order checked on the server (payments/plutus/check/); the region availability through
 * MyGamesBillingKt.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MyGamesBillingImpl extends MRGSMyGamesBilling implements BillingResultCallback {

    /**
     * Keyed by product id. Entries come only from requestProductsInfo's callback and are never
     * removed, so a later query adds or replaces products but never drops old ones. buyItem fails
     * with code 3 for any id not found here.
     */
    @NonNull
    private final Map<String, GamesProduct> products = new ConcurrentHashMap<>();
    /**
     * Stays empty until setDelegate; passing null to setDelegate empties it again.
     */
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();
    @Nullable
    private MyGamesBillingKt regions;
    @Nullable
    private BillingClient2 client;
    private boolean browserMode;
    private boolean autoRestore;

    @NonNull
    private synchronized MyGamesBillingKt regions() {
        if (regions == null) {
            regions = new MyGamesBillingKt();
        }
        return regions;
    }

    /**
     * Built on first use, with connect called once right after. The builder registers this object
     * as listener, which is how checkout results reach onResult.
     */
    @NonNull
    private synchronized BillingClient2 client() {
        if (client == null) {
            client = BillingClient2.newBuilder(MRGService.getAppContext())
                    .setRestClient(TransferManager.getClient())
                    .setHost(((MRGServiceImpl) MRGService.getInstance()).getHost())
                    .setListener(this)
                    .build();
            client.connect();
        }
        return client;
    }

    @Override
    public void setBrowserModeEnabled(boolean desired) {
        // Read only when launch builds the purchase parameters, so a change affects the next
        // purchase, not a checkout that is already open.
        browserMode = desired;
    }

    @Override
    public void isAvailableInCurrentRegion(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        regions().isAvailableInCurrentRegion(callback);
    }

    @Override
    public void requestRegionAvailability(@NonNull BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback) {
        regions().requestRegion(callback);
    }

    @Override
    public void requestRegionAvailability(@Nullable MRGSMyGamesBillingRequestRegionParams filters, @NonNull BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback) {
        regions().requestRegionAvailability(filters, callback);
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        this.delegate = Optional.ofNullable(delegate);
    }

    @Override
    public String getBillingName() {
        return BILLING_MY_GAMES;
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        autoRestore = isAutoRestored;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        // Always true, with no check; the callback overload below asks the region service instead.
        return true;
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback availableCallback) {
        if (availableCallback != null) {
            // A null or false availability, including the case where the check errs, reports
            // false; with no callback, no region request is made.
            regions().isAvailableInCurrentRegion((available, error) -> availableCallback.onAvailable(Boolean.TRUE.equals(available)));
        }
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        // Only the ids are sent; the type half of each pair is ignored.
        List<String> skus = new ArrayList<>();
        for (MRGSPair<String, String> item : request.getItems()) {
            skus.add(item.first);
        }
        QueryParams query = QueryParams.newBuilder()
                .setApplicationId(MRGSApplication.getInstance().getAppId())
                .setSkus(skus)
                .setUserId(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(null))
                .build();
        // skus is reused: each loaded id is removed, so the ids left are those the server didn't
        // return. For example, asking for a, b and c and loading a and c reports b as invalid.
        client().queryProducts(query, (result, windowTitle, loaded) -> {
            // A non-zero code or a null list ends in onReceiveProductsError with the server's code
            // and message, and the cache is left unchanged.
            if (result.getCode() != 0 || loaded == null) {
                notifyDelegate(d -> d.onReceiveProductsError(BankProductsResponse.newInstance(
                        MRGSBillingError.MRGSBillingError(result.getCode(), result.getMessage()))));
                return;
            }
            for (GamesProduct product : loaded) {
                products.put(product.getProductId(), product);
                skus.remove(product.getProductId());
            }
            notifyDelegate(d -> d.onReceiveProductsResponse(BankProductsResponse.newInstance(loaded, skus)));
        });
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        return new ArrayList<>(products.values());
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        // ConcurrentHashMap.get throws on a null key, so a null sku returns null here instead.
        return sku == null ? null : products.get(sku);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        GamesProduct product = products.get(request.getProductId());
        Optional<String> userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
        Activity activity = MRGService.getInstance().getCurrentActivity();
        // The checks run in this order and stop at the first failure: unknown product (code 3), no
        // current user (code 2 via unknownUser), no activity (code 1). Each failure reports
        // through fail with an empty payload, even when the request carries one.
        if (product == null) {
            fail(request.getProductId(), MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + request.getProductId()), "");
        } else if (!userId.isPresent()) {
            fail(product.getSku(), MRGSBillingError.unknownUser(), "");
        } else if (activity == null) {
            fail(product.getSku(), MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), "");
        } else {
            // The device id arrives asynchronously; launch runs in its callback with the activity
            // captured at this point.
            MRGSDevice.getInstance().getOpenUDID(deviceId -> launch(activity, product, userId.get(), request, deviceId));
        }
    }

    private void launch(Activity activity, GamesProduct product, String userId,
                        MRGSBillingEntities.MRGSBankPurchaseRequest request, String deviceId) {
        MRGSApplication application = MRGSApplication.getInstance();
        PurchaseParams params;
        // Any RuntimeException thrown while building the parameters becomes a failed purchase with
        // code 1 and the exception's message.
        try {
            params = PurchaseParams.builder()
                    .setProduct(product)
                    .setApplicationId(application.getAppId())
                    .setUserId(userId)
                    .setDeveloperPayload(request.getDeveloperPayload().orElse(null))
                    .setDeviceId(deviceId)
                    .setCheckoutParam("Country", MRGSDevice.getInstance().getCountry())
                    .setCheckoutParam("Language", MRGSDevice.getInstance().getLanguage())
                    .setCheckoutParam("AppVersionName", application.getApplicationVersion())
                    .setCheckoutParam("AppVersionCode", application.getApplicationBuild())
                    .setCheckoutParam("AppsFlyerId", AppsFlyerUtils.getAppsFlyerId(activity))
                    .setBrowserOnly(browserMode)
                    .build();
        } catch (RuntimeException e) {
            fail(product.getSku(), MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: " + e.getMessage()), "");
            return;
        }
        BillingMetrics.logPurchasingEvent();
        // Posted through MRGSThreadUtil.runOnUiThread; client() may build and connect the client
        // here on the first purchase.
        MRGSThreadUtil.runOnUiThread(() -> client().launchPurchase(activity, params));
    }

    /**
     * The checkout's result: a paid order is checked on the server before the delegate hears of
     * it.
     */
    @Override
    public void onResult(@NonNull MygamesProductRequest request, @Nullable List<MygamesProduct> results) {
        // Only the first entry in results is used; with none, sku and payload fall back to empty
        // strings.
        MygamesProduct purchase = results != null && !results.isEmpty() ? results.get(0) : null;
        String sku = purchase != null ? purchase.getProductId() : "";
        String payload = purchase != null ? purchase.getDeveloperPayload() : "";
        // Code 1 is handled as a cancel and reported through onReceiveCancelledPurchase, not the
        // failure path, with an error carrying code 1.
        if (request.getCode() == 1) {
            BillingMetrics.logCanceledEvent();
            BankPurchaseResult result = new BankPurchaseResult(sku, getProductInfo(sku),
                    MRGSBillingError.MRGSBillingError(1, request.getMessage()), payload);
            notifyDelegate(d -> d.onReceiveCancelledPurchase(result));
        } else if (request.getCode() != 0 || purchase == null || purchase.getOrderId().isEmpty()) {
            fail(sku, MRGSBillingError.MRGSBillingError(request.getCode(), request.getMessage()), payload);
        } else {
            // A paid order is not reported yet: its order id goes to the server check, and
            // onChecked decides between success and failure.
            regions().checkPlutusPurchase(MRGSApplication.getInstance().getAppId(), purchase.getOrderId(),
                    (paymentId, error) -> onChecked(purchase, paymentId, error));
        }
    }

    private void onChecked(@NonNull MygamesProduct purchase, @Nullable String paymentId, @Nullable Throwable error) {
        // A null payment id fails with code 5, using the error's message, or "no payment" when
        // there is no error.
        if (paymentId == null) {
            fail(purchase.getProductId(), MRGSBillingError.MRGSBillingError(5,
                    "[MRGS] purchase check failed: " + (error != null ? error.getMessage() : "no payment")), purchase.getDeveloperPayload());
            return;
        }
        BillingMetrics.logPurchasedEvent();
        BankTransaction transaction = new BankTransaction();
        // The server's payment id, not the checkout order id, becomes the transaction id, and the
        // purchase's original JSON is kept as the raw result.
        transaction.setTransactionId(paymentId);
        transaction.setRawPurchaseResult(purchase.getOriginalJson());
        BankPurchaseResult result = new BankPurchaseResult(purchase.getProductId(), getProductInfo(purchase.getProductId()),
                transaction, purchase.getDeveloperPayload());
        notifyDelegate(d -> d.onReceiveSuccessfulPurchase(result));
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.d("MRGSMyGamesBilling: web checkout purchases are delivered when paid; nothing to restore");
        // Completion is reported at once, and no purchases are replayed.
        notifyDelegate(MRGSBillingDelegate::onTransactionsRestoreCompleted);
    }

    @Override
    public void redeemPromoCode(String code) {
        MRGSLog.d("MRGSMyGamesBilling: promo codes are entered on the checkout page");
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        MRGSLog.d("MRGSMyGamesBilling has no subscription manager");
    }

    private void fail(String sku, @NonNull MRGSError error, String payload) {
        BillingMetrics.logFailedEvent();
        // getProductInfo returns null for an id not in the cache, so the result may carry no
        // product.
        BankPurchaseResult result = new BankPurchaseResult(sku, getProductInfo(sku), error, payload);
        notifyDelegate(d -> d.onReceiveFailedPurchase(result));
    }

    private void notifyDelegate(@NonNull Consumer<MRGSBillingDelegate> call) {
        // The delegate is read when the posted task runs, not when notifyDelegate is called, so a
        // delegate set in between still gets the call; with none set, the call is dropped.
        MRGSThreadUtil.runOnUiThread(() -> {
            if (delegate.isPresent()) {
                call.accept(delegate.get());
            }
        });
    }
}
