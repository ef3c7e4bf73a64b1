/*
 * Reports a failed Huawei payment start to the owner as a request failure with code 0. The message
 * is prefixed and carries the exception's localized text, together with the request's SKU.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

import games.my.mrgs.billing.internal.BillingRequestState;

public final class PaymentFailureListener implements OnFailureListener {
    public final MRGSBillingHuawei owner;
    public final BillingRequestState request;

    public PaymentFailureListener(MRGSBillingHuawei owner, BillingRequestState request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onFailure(Exception e) {
        owner.requestFail(0, "Start payment fail: " + e.getLocalizedMessage(), request.sku, null);
    }
}
