/*
 * Receives collected purchases during a restore and appends each one as a GalaxyStoreTransaction
 * to the list shared with FacebookBillingLibrary. It ends the restore through
 * notifyRestoreFinished on both success and failure.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;

import java.util.List;

class RestoreCallback implements Collector.ResultCallback<List<PurchaseData2>> {

    final FacebookBillingLibrary owner;

    final List results;

    RestoreCallback(FacebookBillingLibrary owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        // On failure the shared list is reported as it stands, without new entries.
        MRGSLog.d("MRGSBilling restoreTransaction error, cause: " + error.getErrorText());
        this.owner.notifyRestoreFinished(this.results);
    }

    @Override
    public void onSuccess(@NonNull List<PurchaseData2> result) {
        for (PurchaseData2 purchase : result) {
            this.results.add(new GalaxyStoreTransaction(purchase));
        }

        this.owner.notifyRestoreFinished(this.results);
    }
}
