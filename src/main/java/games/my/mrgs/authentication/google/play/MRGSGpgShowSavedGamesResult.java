/*
 * Reports how the saved-games screen closed, as a status, with an optional error and an optional
 * snapshot unique name.
 */
package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

public interface MRGSGpgShowSavedGamesResult {

    enum Status {
        NEW,
        METADATA,
        FAILED,
        CANCELED
    }

    @NonNull
    Status getStatus();

    @Nullable
    MRGSError getError();

    @Nullable
    String getUniqueName();
}
