/*
 * Reports the Didomi integration's state as a two-line text block; the enabled flag is fixed at
 * true, and the initialized flag reads false until initialized() is called, after which nothing
 * here sets it back.
 */
package games.my.mrgs.didomi.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class DidomiDiagnostic extends DiagnosticInfo {
    private static final String TAG = "MRGSDidomi";

    private boolean isInitialized = false;

    private DidomiDiagnostic() {

    }

    public void initialized() {
        isInitialized = true;
    }

    @Override
    @NonNull
    public String getIntegrationResult() {
        return TAG + "{\n" +
                "\tisEnabled: " + true + "\n" +
                "\tisInitialized: " + isInitialized + "\n}";
    }
}
