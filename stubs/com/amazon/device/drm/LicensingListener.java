// Stand-in for the Amazon Appstore's licence listener (see LicensingService).
package com.amazon.device.drm;

import com.amazon.device.drm.model.LicenseResponse;

public interface LicensingListener {
    void onLicenseCommandResponse(LicenseResponse response);
}
