/*
 * Sends the exception from a failed product task to HuaweiPurchaseCollector.onError.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;

public final class ProductFailureListener implements OnFailureListener {

    public final HuaweiPurchaseCollector handler;

    public ProductFailureListener(HuaweiPurchaseCollector handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Exception e) {
        handler.onError(e);
    }
}
