/*
 * Adapts the Samsung IAP library's consume listener to BillingCallback. The request, transaction
 * and validation result fixed at construction are sent along with each consume answer, so the
 * callback can match the library's error and result list to the purchase it was asked to consume.
 */
package games.my.mrgs.billing.internal;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.ArrayList;

public final class ConsumeListener2 implements OnConsumePurchasedItemsListener {

    public final BillingCallback callback;
    public final SamsungBillingProduct request;
    public final ProductTransaction transaction;
    public final ValidationResultV2 validation;

    public ConsumeListener2(BillingCallback callback, SamsungBillingProduct request, ProductTransaction transaction, ValidationResultV2 validation) {
        this.callback = callback;
        this.request = request;
        this.transaction = transaction;
        this.validation = validation;
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> results) {
        // errorVo and results are handed on unchanged, in the same call, alongside the three
        // stored values.
        callback.onConsumePurchasedItems(request, transaction, validation, errorVo, results);
    }
}
