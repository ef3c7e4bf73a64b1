// Stand-in for Samsung IAP's helper (see IapHelper): the Galaxy Store answers that it is installed.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

public final class HelperUtil {
    private HelperUtil() {
    }

    public static int checkAppsPackage(Context context) {
        return HelperDefine.IAP_ERROR_NONE;
    }
}
