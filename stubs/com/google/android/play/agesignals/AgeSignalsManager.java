// Stand-in for Google Play Age Signals' client (the Play Store's service is not here). It answers
// the user's age signals that a test sets, or the error a test sets; with neither, the API is not
// available (error -1), as on a device without the service.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManager {
    private static volatile AgeSignalsResult result;
    private static volatile Exception error;

    AgeSignalsManager() {
    }

    /** The answer the Play Store gives from now on. */
    public static void setResult(AgeSignalsResult answer) {
        result = answer;
        error = null;
    }

    /** The error the Play Store gives from now on. */
    public static void setError(Exception failure) {
        result = null;
        error = failure;
    }

    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        if (result == null && error == null) {
            return Tasks.forException(new AgeSignalsException(-1, "The Age Signals API is not available"));
        }
        return error != null ? Tasks.forException(error) : Tasks.forResult(result);
    }
}
