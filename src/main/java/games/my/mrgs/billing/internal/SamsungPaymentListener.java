/*
 * Pairs the Samsung payment listener with its SamsungBillingLibrary and with the
 * PurchaseRequestContext of the purchase in progress. The context is kept in mPurchaseCallback,
 * and both fields are fixed at construction.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

public final class SamsungPaymentListener implements OnPaymentListener {
    @NonNull
    public final SamsungBillingLibrary owner;
    @NonNull
    public final PurchaseRequestContext mPurchaseCallback;

    public SamsungPaymentListener(@NonNull SamsungBillingLibrary owner, @NonNull PurchaseRequestContext requestContext) {
        this.owner = owner;
        this.mPurchaseCallback = requestContext;
    }
}
