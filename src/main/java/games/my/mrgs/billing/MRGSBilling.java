package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The game's billing API. The shared instance is a BillingWrapper, which forwards to the store
 * that the billing module picks for the platform when the SDK starts.
 */
public abstract class MRGSBilling {

    private static volatile BillingWrapper instance;

    /**
     * Shared instance of the billing.
     */
    @NonNull
    public static MRGSBilling getInstance() {
        BillingWrapper current = instance;
        if (current == null) {
            synchronized (MRGSBilling.class) {
                current = instance;
                if (current == null) {
                    current = new BillingWrapper();
                    instance = current;
                }
            }
        }
        return current;
    }

    /**
     * Whether the store's billing is available.
     */
    public interface MRGSBillingAvailableCallback {
        void onAvailable(boolean available);
    }

    public abstract void setDelegate(@Nullable MRGSBillingDelegate delegate);

    public abstract String getBillingName();

    public abstract void autoRestoreTransactions(boolean isAutoRestored);

    public abstract boolean isBillingAvailable(Context context);

    public abstract void isBillingAvailable(@NonNull Context context, @Nullable MRGSBillingAvailableCallback availableCallback);

    public abstract void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request);

    @NonNull
    public abstract List<MRGSBillingProduct> getLoadedProducts();

    @Nullable
    public abstract MRGSBillingProduct getProductInfo(String sku);

    /** Buys the product with no payload. */
    public void buyItem(String sku) {
        buyItem(sku, "");
    }

    /** Buys the product; the payload comes back with the result. */
    public void buyItem(String sku, String developerPayload) {
        buyItem(new MRGSBillingEntities.MRGSBankPurchaseRequest(sku, developerPayload));
    }

    public abstract void buyItem(MRGSBillingEntities.MRGSBankPurchaseRequest request);

    public abstract void restoreTransaction();

    public abstract void redeemPromoCode(String code);

    public abstract void openSubscriptionManager(@NonNull Activity activity);

}
