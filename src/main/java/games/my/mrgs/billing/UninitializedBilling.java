/*
 * Placeholder billing that does no store work. Each method logs the call and a not-initialised
 * message, and methods that return a value give an empty or negative one: "unknown", an empty
 * list, null or false. Buying, redeeming and product requests instead report a failure with code 0
 * to the delegate, but only once one has been set through setDelegate; before that they report
 * nothing. The callback form of isBillingAvailable answers false when a callback is given.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Optional;

import java.util.Collections;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class UninitializedBilling extends MRGSBilling {

    /**
     * The same text is logged and used as the message of every error sent to the delegate.
     */
    @NonNull
    final private String message = "billing wasn't initialized";
    /**
     * Starts empty, so the notify helpers send nothing until setDelegate stores a delegate;
     * passing null there empties it again.
     */
    @NonNull
    private Optional<MRGSBillingDelegate> delegate = Optional.empty();

    /**
     * Same result as the package-private constructor, which DelegatingBilling calls directly.
     */
    @NonNull
    public static UninitializedBilling create() {
        return new UninitializedBilling();
    }

    UninitializedBilling() {}

    @Override
    public void autoRestoreTransactions(boolean isAutoRestored) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void buyItem(String bankItemId) {
        MRGSLog.function();
        logNotInitialized();
        // This overload has no track data, so an empty string is reported.
        notifyPurchaseFailed(bankItemId, "");
    }

    @NonNull
    @Override
    public String getBillingName() {
        MRGSLog.function();
        logNotInitialized();
        return "unknown";
    }

    @NonNull
    @Override
    public List<MRGSBillingProduct> getLoadedProducts() {
        MRGSLog.function();
        logNotInitialized();
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public MRGSBillingProduct getProductInfo(String bankItemId) {
        MRGSLog.function();
        logNotInitialized();
        return null;
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        MRGSLog.function();
        logNotInitialized();
        return false;
    }

    @Override
    public void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback availableCallback) {
        MRGSLog.function();
        logNotInitialized();
        if (availableCallback != null) {
            availableCallback.onAvailable(false);
        }
    }

    @Override
    public void openSubscriptionManager(@NonNull Activity activity) {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void redeemPromoCode(String code) {
        MRGSLog.function();
        logNotInitialized();
        // A promo code is reported as a failed purchase, with the code in place of the product id.
        notifyPurchaseFailed(code, "");
    }

    @Override
    public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request) {
        MRGSLog.function();
        logNotInitialized();
        notifyProductsError();
    }

    @Override
    public void restoreTransaction() {
        MRGSLog.function();
        logNotInitialized();
    }

    @Override
    public void setDelegate(MRGSBillingDelegate delegate) {
        MRGSLog.function();
        logNotInitialized();
        // The delegate is stored even though billing is not initialised, so later calls can still
        // report their failures to it.
        this.delegate = Optional.ofNullable(delegate);
    }

    private void logNotInitialized() {
        MRGSLog.d(message);
    }

    @Override
    public void buyItem(String bankItemId, String trackData) {
        MRGSLog.function();
        logNotInitialized();
        notifyPurchaseFailed(bankItemId, trackData);
    }

    private void notifyPurchaseFailed(String bankItemId, String trackData) {
        if (delegate != null && delegate.isPresent()) {
            // Each failed purchase carries an error with code 0 and the not-initialised message,
            // along with the given product id and track data.
            MRGSError error = MRGSBillingError.MRGSBillingError(0, message);
            BankPurchaseResult result = new BankPurchaseResult(bankItemId, null, error, trackData);
            delegate.get().onReceiveFailedPurchase(result);
        }
    }

    private void notifyProductsError() {
        if (delegate != null && delegate.isPresent()) {
            BankProductsResponse result = BankProductsResponse.newInstance(MRGSBillingError.MRGSBillingError(0, message));
            delegate.get().onReceiveProductsError(result);
        }
    }

    @Override
    public void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request) {
        MRGSLog.function();
        logNotInitialized();
        // Only the product id is taken from the request; track data is reported as empty.
        notifyPurchaseFailed(request.getProductId(), "");
    }
}
