/*
 * Supplies a fixed integration report for the recommendations module that always states it is
 * enabled, in a brace-wrapped, tab-indented block.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RecSysDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSRecSys";

    @NonNull
    @Override
    public String getIntegrationResult() {
        return TAG + "{\n\tisEnabled: true\n}";
    }
}
