/*
 * When a Huawei purchase-intent task succeeds, forwards the PurchaseIntentResult to
 * launchPurchaseIntent on the MRGSBillingHuawei requester, together with the billing request state
 * and host Activity captured at construction. The three references are final, so each listener
 * serves only the one request it was built for.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import games.my.mrgs.billing.internal.BillingRequestState;

public final class PurchaseFlowSuccessListener implements OnSuccessListener<PurchaseIntentResult> {

    public final BillingRequestState handler;
    /**
     * Current host Activity.
     */
    public final Activity activity;
    public final MRGSBillingHuawei requester;

    public PurchaseFlowSuccessListener(
            MRGSBillingHuawei requester,
            BillingRequestState handler,
            Activity activity
    ) {
        this.requester = requester;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onSuccess(PurchaseIntentResult result) {
        requester.launchPurchaseIntent(handler, activity, result);
    }
}
