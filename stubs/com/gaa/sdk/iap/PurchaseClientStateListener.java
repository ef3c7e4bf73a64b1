// Stand-in for ONE store's listener (see PurchaseClient).
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);
    void onServiceDisconnected();
}
