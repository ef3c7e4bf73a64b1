/*
 * Passes the owned purchases found for one validated product back to MRGSBillingHuawei, which
 * consumes or acknowledges them; the owner, request state and validation result are fixed at
 * construction and handed on unchanged.
 */
package games.my.mrgs.billing;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import games.my.mrgs.billing.internal.BillingRequestState;
import games.my.mrgs.billing.internal.ValidationResultV2;

/**
 * The owned purchases of a validated product: a consumable is consumed, anything else is
 * acknowledged.
 */
final class OwnedPurchasesSuccessListener implements OnSuccessListener<OwnedPurchasesResult> {
    private final MRGSBillingHuawei owner;
    private final BillingRequestState product;
    private final ValidationResultV2 result;

    OwnedPurchasesSuccessListener(MRGSBillingHuawei owner, BillingRequestState product, ValidationResultV2 result) {
        this.owner = owner;
        this.product = product;
        this.result = result;
    }

    @Override
    public void onSuccess(OwnedPurchasesResult ownedPurchases) {
        // Only the exact type "cons" is consumed; any other type, including a differently cased
        // one, is acknowledged.
        if (product.getType().equals("cons")) {
            owner.consumeBoughtItem(product, result, ownedPurchases);
        } else {
            owner.acknowledgeOwnedPurchases(product, result, ownedPurchases);
        }
    }
}
