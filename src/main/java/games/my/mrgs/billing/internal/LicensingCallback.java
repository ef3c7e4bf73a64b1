/*
 * Passes the licence verification result to its AmazonBilling instance, which then recomputes its
 * sandbox flag. AmazonBilling creates one of these in its constructor.
 */
package games.my.mrgs.billing.internal;

import com.amazon.device.drm.LicensingListener;
import com.amazon.device.drm.model.LicenseResponse;

/* Licensing callback */
public final class LicensingCallback implements LicensingListener {

    public final AmazonBilling billing;

    public LicensingCallback(AmazonBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onLicenseCommandResponse(LicenseResponse response) {
        billing.updateSandboxMode(response);
    }
}
