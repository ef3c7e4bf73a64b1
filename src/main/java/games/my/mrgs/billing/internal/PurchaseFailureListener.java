/*
 * Task failure listener that only keeps the BillingErrorHandler passed to its constructor, in a
 * public final field.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class PurchaseFailureListener implements OnFailureListener {
    public final BillingErrorHandler owner;

    public PurchaseFailureListener(BillingErrorHandler owner) {
        this.owner = owner;
    }
}
