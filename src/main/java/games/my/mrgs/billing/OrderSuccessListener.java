package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class OrderSuccessListener implements OnSuccessListener<OrderResult> {
    public final MRGSBillingHuawei owner;

    public OrderSuccessListener(MRGSBillingHuawei owner) {
        this.owner = owner;
    }

    /**
     * Once the order succeeds, payment is launched for the request the owner currently holds as
     * pending.
     */
    @Override
    public void onSuccess(OrderResult orderResult) {
        owner.launchPayment(owner.pendingRequest);
    }
}
