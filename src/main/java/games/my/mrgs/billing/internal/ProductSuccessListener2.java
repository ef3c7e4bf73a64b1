/*
 * Hands a successful ProductInfoResult to HuaweiPurchaseCollector.mapProduct.
 * ProductFailureListener routes failures to the same collector's onError.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ProductInfoResult;

public final class ProductSuccessListener2 implements OnSuccessListener<ProductInfoResult> {

    public final HuaweiPurchaseCollector handler;

    public ProductSuccessListener2(HuaweiPurchaseCollector handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(ProductInfoResult result) {
        handler.mapProduct(result);
    }
}
