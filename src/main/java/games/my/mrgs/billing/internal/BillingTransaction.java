package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.android.billingclient.api.Purchase;

/**
 * A Google Play purchase as the validated-purchase event names it: its token is the payment id.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BillingTransaction {
    @NonNull
    private final Purchase purchase;

    public BillingTransaction(@NonNull Purchase purchase) {
        this.purchase = purchase;
    }

    @NonNull
    public String getPaymentId2() {
        return purchase.getPurchaseToken();
    }

    /**
     * Google Play purchases are checked by their token, with no verify URL.
     */
    @NonNull
    public String getVerifyUrl2() {
        return "";
    }
}
