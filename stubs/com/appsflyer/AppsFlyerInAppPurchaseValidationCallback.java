// Stand-in for the AppsFlyer client's purchase validation callback.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerInAppPurchaseValidationCallback {
    void onInAppPurchaseValidationFinished(Map<String, Object> result);

    void onInAppPurchaseValidationError(Map<String, Object> error);
}
