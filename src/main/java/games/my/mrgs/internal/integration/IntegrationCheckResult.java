/*
 * Immutable pair of a check status and its result text. It is built through newInstance and
 * exposed as MRGSIntegrationCheckResult, so callers depend only on that interface.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSIntegrationCheckResult;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class IntegrationCheckResult implements MRGSIntegrationCheckResult {

    @NonNull
    private final MRGSIntegrationCheckResult.Status status;

    @NonNull
    private final String checkResult;

    @VisibleForTesting
    IntegrationCheckResult(@NonNull Status status, @NonNull String checkResult) {
        this.status = status;
        this.checkResult = checkResult;
    }

    @NonNull
    public static MRGSIntegrationCheckResult newInstance(@NonNull Status status, @NonNull String checkResult) {
        return new IntegrationCheckResult(status, checkResult);
    }

    @NonNull
    @Override
    public String getCheckResult() {
        return checkResult;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the status through its own toString and wraps the text in single quotes, so a
        // result with text abc ends in checkResult='abc'}.
        return "MRGSIntegrationCheckResult{" +
                "status=" + status +
                ", checkResult='" + checkResult + '\'' +
                '}';
    }
}
