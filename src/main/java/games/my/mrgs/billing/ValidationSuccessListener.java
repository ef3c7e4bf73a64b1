/*
 * Huawei listener that carries the state needed after a purchase is consumed: the owning billing,
 * the request state, the validation result and the owned purchase. When the consume task succeeds,
 * onSuccess passes all four, together with the consume result, to the owner's onConsumeSuccess.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;

import games.my.mrgs.billing.internal.BillingRequestState;
import games.my.mrgs.billing.internal.ValidationResultV2;

public final class ValidationSuccessListener implements OnSuccessListener<ConsumeOwnedPurchaseResult> {
    public final MRGSBillingHuawei owner;
    public final BillingRequestState validator;
    public final ValidationResultV2 result;

    public final MRGSBillingHuawei.OwnedPurchase handler;

    public ValidationSuccessListener(final MRGSBillingHuawei owner, final BillingRequestState validator, final ValidationResultV2 result, final MRGSBillingHuawei.OwnedPurchase handler) {
        this.owner = owner;
        this.validator = validator;
        this.result = result;
        this.handler = handler;
    }

    @Override
    public void onSuccess(ConsumeOwnedPurchaseResult consumeResult) {
        owner.onConsumeSuccess(validator, result, handler, consumeResult);
    }
}
