/*
 * Binds the Samsung product-details listener to the SamsungBillingLibrary that created it, stored
 * in a public final owner field.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;

public final class SamsungProductsDetailsListener implements OnGetProductsDetailsListener {

    @NonNull
    public final SamsungBillingLibrary owner;

    public SamsungProductsDetailsListener(@NonNull SamsungBillingLibrary owner) {
        this.owner = owner;
    }
}
