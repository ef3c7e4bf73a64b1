/*
 * Pairs a readable check report with an OK or FAILED status.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The report of MRGService.checkIntegration.
 */
public interface MRGSIntegrationCheckResult {

    enum Status {
        OK, FAILED
    }

    @NonNull
    String getCheckResult();

    @NonNull
    Status getStatus();
}
