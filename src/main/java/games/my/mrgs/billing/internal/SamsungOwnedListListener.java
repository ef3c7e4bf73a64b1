/*
 * Links the Samsung owned-items listener to the SamsungBillingLibrary that created it through one
 * public final field.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;

public final class SamsungOwnedListListener implements OnGetOwnedListListener {
    @NonNull
    public final SamsungBillingLibrary owner;

    public SamsungOwnedListListener(@NonNull SamsungBillingLibrary owner) {
        this.owner = owner;
    }
}
