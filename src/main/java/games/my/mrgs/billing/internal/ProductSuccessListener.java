/*
 * Huawei task success listener that holds a BillingErrorHandler, set once at construction.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class ProductSuccessListener implements OnSuccessListener {

    public final BillingErrorHandler callback;

    public ProductSuccessListener(BillingErrorHandler callback) {
        this.callback = callback;
    }
}
