/*
 * Amazon DRM LicensingListener that keeps the AmazonBilling instance given at construction in a
 * public final field.
 */
package games.my.mrgs.billing;

import com.amazon.device.drm.LicensingListener;

public final class LicenseCheckListener implements LicensingListener {

    public final AmazonBilling licenseStore;

    public LicenseCheckListener(AmazonBilling licenseStore) {
        this.licenseStore = licenseStore;
    }
}
