/*
 * Turns a failed purchase task into a PurchaseError for BillingErrorHandler. An IapApiException
 * whose status code IapResult recognizes becomes a mapped BillingError carrying that result's code
 * and message. Any other failure yields the bare PurchaseError for the product.
 */
package games.my.mrgs.billing.internal;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;

import games.my.mrgs.billing.MRGSBillingProduct;

public final class PurchaseFailureListener2 implements OnFailureListener {

    public final BillingErrorHandler callback;
    public final MRGSBillingProduct product;

    public PurchaseFailureListener2(BillingErrorHandler callback, MRGSBillingProduct product) {
        this.callback = callback;
        this.product = product;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof IapApiException) {
            int statusCode = ((IapApiException) e).getStatusCode();
            // When byCode gives null, control falls through to the generic error below.
            IapResult result = IapResult.byCode(statusCode);
            if (result != null) {
                BillingError error = callback.mapErrorByCode(result);
                callback.handleError(new PurchaseError(error, product, result.getCode(), result.getMessage()));
                return;
            }
        }
        callback.handleError(new PurchaseError(product));
    }
}
