/*
 * Ties an Amazon licensing listener to the AmazonBillingLibrary that created it, holding that
 * library in a single public final field set at construction.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.amazon.device.drm.LicensingListener;

public final class AmazonLicensingListener implements LicensingListener {

    @NonNull
    public final AmazonBillingLibrary owner;

    public AmazonLicensingListener(@NonNull AmazonBillingLibrary library) {
        this.owner = library;
    }
}
