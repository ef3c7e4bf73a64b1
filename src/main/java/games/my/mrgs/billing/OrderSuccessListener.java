/*
 * Passes a successful Huawei environment-readiness check result straight to the owner's onEnvReady
 * handler.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.IsEnvReadyResult;

public final class OrderSuccessListener implements OnSuccessListener<IsEnvReadyResult> {
    public final MRGSBillingHuawei owner;

    public OrderSuccessListener(MRGSBillingHuawei owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(IsEnvReadyResult result) {
        owner.onEnvReady(result);
    }
}
