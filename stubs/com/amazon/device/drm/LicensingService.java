// Stand-in for the Amazon Appstore's licence service, which needs the Appstore. It never answers
// that the licence is valid: no Appstore installed this app, so every check answers NOT_LICENSED,
// on the main thread. The app runs outside the Appstore's sandbox (live testing), so the mode is
// PRODUCTION.
package com.amazon.device.drm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.drm.model.LicenseResponse;

public final class LicensingService {
    private LicensingService() {
    }

    public static void verifyLicense(Context context, LicensingListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onLicenseCommandResponse(new LicenseResponse(LicenseResponse.RequestStatus.NOT_LICENSED)));
    }

    public static String getAppstoreSDKMode() {
        return AppstoreSDKModes.PRODUCTION.name();
    }
}
