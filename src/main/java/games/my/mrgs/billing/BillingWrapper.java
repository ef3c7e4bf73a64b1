/*
 * Forwards every MRGSBilling call to base, which is read again on each call, so a setBase
 * redirects all later calls at once. The optional hooks (connection start, activity start and the
 * server's validation answers) reach base only when it implements the matching interface;
 * otherwise they are dropped. The wrapper keeps no copy of the settings it forwards. A delegate or
 * auto-restore flag given before setBase therefore went to the placeholder and is not replayed
 * onto the new base.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.internal.ValidationResultV2;

import java.util.List;

/**
 * The shared MRGSBilling: forwards every call to the base the billing module sets, which is
 * UninitializedBilling until then.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingWrapper extends MRGSBilling {

    /**
     * volatile, so a base set on one thread is seen by calls on another; it starts as
     * UninitializedBilling so that calls made before setBase still have a target.
     */
    @NonNull
    private volatile MRGSBilling base = new UninitializedBilling();
    /**
     * Becomes true on the first setBase and is never reset.
     */
    private boolean initialised;

    void setBase(@NonNull MRGSBilling base) {
        this.base = base;
        initialised = true;
    }

    boolean isInitialised() {
        return initialised;
    }

    /**
     * Does nothing unless base implements ConnectionStarter.
     */
    void startConnection() {
        if (base instanceof ConnectionStarter) {
            ((ConnectionStarter) base).startConnection();
        }
    }

    void onStart() {
        if (base instanceof BillingEventListener) {
            ((BillingEventListener) base).onStart();
        }
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        base.setDelegate(delegate);
    }

    @Override
    public String getBillingName() {
        return base.getBillingName();
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        base.autoRestoreTransactions(isAutoRestored);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return base.isBillingAvailable(context);
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback availableCallback) {
        base.isBillingAvailable(context, availableCallback);
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        base.requestProductsInfo(request);
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        return base.getLoadedProducts();
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        return base.getProductInfo(sku);
    }

    /**
     * Forwards this overload as it is instead of using MRGSBilling's defaulting, so base's own
     * overrides of the short buyItem forms run.
     */
    @Override
    public void buyItem(String sku) {
        base.buyItem(sku);
    }

    @Override
    public void buyItem(String sku, String developerPayload) {
        base.buyItem(sku, developerPayload);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        base.buyItem(request);
    }

    @Override
    public void restoreTransaction() {
        base.restoreTransaction();
    }

    @Override
    public void redeemPromoCode(String code) {
        base.redeemPromoCode(code);
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        base.openSubscriptionManager(activity);
    }

    /**
     * The server's answer to a receipt that the store sent (BankCheckReceipt).
     */
    void requestSuccess(@NonNull ValidationResultV2 result, @NonNull MRGSMap sendingParams) {
        // The answer is discarded when base doesn't listen for validation, e.g. while base is
        // still UninitializedBilling.
        if (base instanceof OnPurchaseValidationListener) {
            ((OnPurchaseValidationListener) base).requestSuccess(result, sendingParams);
        }
    }

    void requestFail(int code, String errString, String paymentId, MRGSMap sendingParams) {
        if (base instanceof OnPurchaseValidationListener) {
            ((OnPurchaseValidationListener) base).requestFail(code, errString, paymentId, sendingParams);
        }
    }
}
