/*
 * Passes a Huawei task failure to the owner's billing-setup failure handler, with the exception
 * unchanged.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnFailureListener;

public final class OrderFailureListener implements OnFailureListener {
    public final MRGSBillingHuawei owner;

    public OrderFailureListener(MRGSBillingHuawei owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        owner.onBillingSetupFailed(e);
    }
}
