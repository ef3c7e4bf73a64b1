/*
 * Receives the result of a purchase collection during restore and reports the shared containers
 * list to the owning library on both success and failure.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;

import java.util.List;

class RestoreTransactionCallback implements Collector.ResultCallback<List<FacebookPurchaseData>> {

    final FacebookCloudBillingLibrary owner;
    final List containers;

    RestoreTransactionCallback(FacebookCloudBillingLibrary library, List list) {
        owner = library;
        containers = list;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        // On failure the list is still reported as it was passed in, so the restore completes
        // rather than leaving the caller waiting.
        MRGSLog.d("MRGSBilling restoreTransaction error, cause: " + error.getErrorText());
        owner.notifyTransactionsRestored(containers);
    }

    @Override
    public void onSuccess(@NonNull List<FacebookPurchaseData> result) {
        for (FacebookPurchaseData iap : result) {
            // Each FacebookPurchaseData is wrapped in a FacebookPurchase and appended to the list
            // created by restoreAfterCheck.
            containers.add(new FacebookPurchase(iap));
        }
        owner.notifyTransactionsRestored(containers);
    }
}
