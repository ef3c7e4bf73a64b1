/*
 * Takes the result of a restore-transactions query. On failure it clears the billing object's
 * restore flag and logs the cause. On success it adds the purchases to the billing's pending list
 * and passes each pending record to the purchase handler. If nothing is pending, it reports
 * completion at once instead.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.PurchaseData2;

import java.util.List;

class RestoreResultCallback  implements Collector.ResultCallback<List<PurchaseData2>> {
    final FacebookCloudBilling billing;

    RestoreResultCallback(FacebookCloudBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        billing.restoreInProgress = false;
        MRGSLog.d("restoreTransaction error, cause: " + error.getErrorText());
    }

    @Override
    public void onSuccess(@NonNull List<PurchaseData2> purchases) {
        billing.pendingPurchases.addAll(purchases);
        // The check covers records that were pending before this call as well. So an empty result
        // still goes through the handler loop if earlier purchases remain.
        if (billing.pendingPurchases.isEmpty()) {
            MRGSLog.d("restoreTransaction list is empty");
            billing.restoreInProgress = false;
            billing.dispatchRestoreCompleted();
            return;
        }

        for (PurchaseData2 purchaseData : billing.pendingPurchases) {
            billing.handlePurchaseRecord(purchaseData);
        }
    }
}
