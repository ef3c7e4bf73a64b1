// Stand-in for Google Play Billing's listener of the billing config (see BillingClient).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
