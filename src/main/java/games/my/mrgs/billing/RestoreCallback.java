/*
 * Receives owned purchases from OwnedPurchasesCollector during a restore, queues them as the
 * countdown that FacebookCloudBilling.finishPurchase works through, and sends each one through the
 * purchase completion path.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.billing.internal.FacebookPurchase;

import java.util.List;

class RestoreCallback implements Collector.ResultCallback<List<FacebookPurchase>> {

    final FacebookCloudBilling billing;

    RestoreCallback(FacebookCloudBilling billing) {
        this.billing = billing;
    }

    /**
     * With nothing owned, the restore ends at once with a completion notice. Otherwise every
     * queued purchase goes to handleRestoredPurchase, and each resulting success or failure post
     * advances the countdown.
     */
    @Override
    public void onSuccess(@NonNull List<FacebookPurchase> purchases) {
        billing.purchaseQueue.addAll(purchases);
        if (billing.purchaseQueue.isEmpty()) {
            MRGSLog.d("restoreTransaction list is empty");
            billing.restoring = false;
            billing.postRestoreCompleted();
        } else {
            for (FacebookPurchase purchase : billing.purchaseQueue) {
                billing.handleRestoredPurchase(purchase);
            }
        }
    }

    /**
     * Only clears the restoring flag and logs; the delegate gets no completion notice on this
     * path.
     */
    @Override
    public void onFailed(@NonNull MRGSError error) {
        billing.restoring = false;
        MRGSLog.d("restoreTransaction error, cause: " + error.getErrorText());
    }
}
