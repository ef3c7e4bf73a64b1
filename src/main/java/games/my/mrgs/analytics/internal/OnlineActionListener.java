/*
 * Base for a delegate that only needs to know a transfer ended: both outcomes call onOnline, and
 * the final overrides leave it as the only hook for subclasses.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

@RestrictTo(RestrictTo.Scope.LIBRARY)
abstract class OnlineActionListener implements MRGSTransferManager.MRGSTransferManagerDelegate {

    @WorkerThread
    public abstract void onOnline();

    @Override
    public final void uploadFailed(MRGSMap params, String operationName, MRGSMap response) {
        onOnline();
    }

    @Override
    public final void uploadFinished(String reply, MRGSMap params) {
        onOnline();
    }
}
