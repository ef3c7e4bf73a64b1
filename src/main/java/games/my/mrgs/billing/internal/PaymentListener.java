/*
 * Forwards the library's payment result to BillingCallback together with the OrderInfo given at
 * construction. Each payment answer therefore reaches the callback paired with the order it
 * belongs to.
 */
package games.my.mrgs.billing.internal;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public final class PaymentListener implements OnPaymentListener {
    public final BillingCallback callback;
    public final OrderInfo order;

    public PaymentListener(BillingCallback callback, OrderInfo order) {
        this.callback = callback;
        this.order = order;
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        callback.onPayment(order, errorVo, purchaseVo);
    }
}
