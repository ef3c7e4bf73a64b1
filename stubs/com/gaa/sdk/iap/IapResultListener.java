// Stand-in for ONE store's listener (see PurchaseClient).
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
