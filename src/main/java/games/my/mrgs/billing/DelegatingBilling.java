/*
 * Forwards billing calls to an inner billing object that starts as an UninitializedBilling and is
 * replaced through setBase, so calls made before setup reach a placeholder that logs and reports
 * failures. The three region methods forward only when the inner object is an MRGSMyGamesBilling;
 * otherwise they answer the callback at once with a null value and an error of code 0. Browser
 * mode is passed on only to a MyGamesBillingImpl and is dropped for any other inner object.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class DelegatingBilling extends MRGSMyGamesBilling {

    /**
     * Set to the placeholder so forwarding works before setBase is called; calls such as buyItem
     * then fail through the placeholder's delegate callbacks.
     */
    private MRGSBilling wrapped = new UninitializedBilling();

    /**
     * Affects only later calls. A delegate given earlier through setDelegate stays with the old
     * object and is not copied to the new one; MRGSBillingModule calls this during init with a
     * fresh MyGamesBillingImpl.
     */
    public void setBase(@NonNull MRGSMyGamesBilling base) {
        wrapped = base;
    }

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        wrapped.autoRestoreTransactions(isAutoRestored);
    }

    @Override
    public void buyItem(String bankItemId) {
        wrapped.buyItem(bankItemId);
    }

    @Override
    public String getBillingName() {
        return wrapped.getBillingName();
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        return wrapped.getLoadedProducts();
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String sku) {
        return wrapped.getProductInfo(sku);
    }

    @Override
    public void isAvailableInCurrentRegion(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // Before setBase the inner object is the placeholder, which is not an MRGSMyGamesBilling,
        // so this takes the else branch.
        if (wrapped instanceof MRGSMyGamesBilling) {
            ((MyGamesBillingImpl) wrapped).isAvailableInCurrentRegion(callback);
        } else {
            callback.accept(null, MRGSBillingError.MRGSBillingError(0, "MRGSMyGamesBilling wasn't initialized yet"));
        }
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return wrapped.isBillingAvailable(context);
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        wrapped.openSubscriptionManager(activity);
    }

    @Override
    public void redeemPromoCode(String code) {
        wrapped.redeemPromoCode(code);
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest bankProductsRequest) {
        wrapped.requestProductsInfo(bankProductsRequest);
    }

    @Override
    public void requestRegionAvailability(@NonNull BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback) {
        if (wrapped instanceof MRGSMyGamesBilling) {
            ((MyGamesBillingImpl) wrapped).requestRegionAvailability(callback);
        } else {
            callback.accept(null, MRGSBillingError.MRGSBillingError(0, "MRGSMyGamesBilling wasn't initialized yet"));
        }
    }

    @Override
    public void restoreTransaction() {
        wrapped.restoreTransaction();
    }

    @Override
    public void setBrowserModeEnabled(boolean desired) {
        // When the call is dropped, no error or callback is produced.
        if (wrapped instanceof MyGamesBillingImpl) {
            ((MyGamesBillingImpl) wrapped).setBrowserModeEnabled(desired);
        }
    }

    @Override
    public void setDelegate(@Nullable MRGSBillingDelegate delegate) {
        // Goes only to the current inner object; see setBase for what happens when that object is
        // replaced.
        wrapped.setDelegate(delegate);
    }

    @Override
    public void buyItem(String bankItemId, String trackData) {
        wrapped.buyItem(bankItemId, trackData);
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback availableCallback) {
        wrapped.isBillingAvailable(context, availableCallback);
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        wrapped.buyItem(request);
    }

    @Override
    public void requestRegionAvailability(@Nullable MRGSMyGamesBillingRequestRegionParams filters, @NonNull BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback) {
        if (wrapped instanceof MRGSMyGamesBilling) {
            ((MyGamesBillingImpl) wrapped).requestRegionAvailability(filters, callback);
        } else {
            callback.accept(null, MRGSBillingError.MRGSBillingError(0, "MRGSMyGamesBilling wasn't initialized yet"));
        }
    }
}
