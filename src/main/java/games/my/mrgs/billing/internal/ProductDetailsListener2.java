/*
 * Passes the library's product-details answer, an error object and the product list, directly to
 * BillingCallback.onGetProducts without changing either one.
 */
package games.my.mrgs.billing.internal;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public final class ProductDetailsListener2 implements OnGetProductsDetailsListener {

    public final BillingCallback callback;

    public ProductDetailsListener2(BillingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> products) {
        callback.onGetProducts(errorVo, products);
    }
}
