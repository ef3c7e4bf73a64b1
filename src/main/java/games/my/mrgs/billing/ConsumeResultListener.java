/*
 * Handles the result of a store consume call for a purchase that has already been validated. On
 * success it builds a purchase result from the purchase data, the pending transaction and the
 * validation result, hands it to the owner as a successful purchase, and then clears the payment
 * log. On failure it reports a failed purchase for the transaction's SKU and sends the payment log
 * to the server.
 */
package games.my.mrgs.billing;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.PurchaseData;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.GaaBillingProduct;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.ValidationResultV2;

public final class ConsumeResultListener implements ConsumeListener {
    /**
     * Billing instance that builds the result objects and passes them on to the delegate.
     */
    public final OneStoreBilling owner;
    public final GaaBillingProduct transaction;
    public final PurchaseData purchaseData;
    public final ValidationResultV2 validationResult;

    public ConsumeResultListener(OneStoreBilling owner, GaaBillingProduct transaction, PurchaseData purchaseData,
        ValidationResultV2 result)
    {
        this.owner = owner;
        this.transaction = transaction;
        this.purchaseData = purchaseData;
        this.validationResult = result;
    }

    @Override
    public void onSuccess() {
        MRGSPayLog.log(owner.getTag(), "purchase complete!!!");
        MRGSLog.function();

        BankPurchaseResult purchaseResult = owner.createBankPurchaseResult(purchaseData, transaction, validationResult);
        owner.deliverSuccessfulPurchase(purchaseResult);
        MRGSPayLog.instance().clear();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // The message names the SKU and the store's reason, and the same text is used for the
        // error and for the server log.
        String error  = String.format("consume [%s], cause [%s]", transaction.sku, errorMessage);
        MRGSError mrgsError = MRGSBillingError.MRGSBillingError(errorCode, error);
        owner.deliverFailedPurchase(transaction.sku, transaction, mrgsError);
        MRGSPayLog.instance().sendToServer("consume purchase fail: " + error);
    }
}
