/*
 * Carries what a Samsung consume callback needs: the owning SamsungBillingLibrary, the
 * SamsungProduct held in listener, the SamsungPurchase held in product, and the ValidationResultV2
 * of the purchase being consumed. All four are set once in the constructor.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;

public final class SamsungConsumeListener implements OnConsumePurchasedItemsListener {

    @NonNull
    public final SamsungBillingLibrary owner;
    @NonNull
    public final SamsungProduct listener;
    @NonNull
    public final SamsungPurchase product;
    @NonNull
    public final ValidationResultV2 validationResult;

    public SamsungConsumeListener(
            @NonNull SamsungBillingLibrary owner,
            @NonNull SamsungProduct listener,
            @NonNull SamsungPurchase product,
            @NonNull ValidationResultV2 validationResult) {
        this.owner = owner;
        this.listener = listener;
        this.product = product;
        this.validationResult = validationResult;
    }
}
