/*
 * Exposes a saved game's read-only metadata, using -1 constants for a played time or progress
 * value that is not known.
 */
package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MRGSGpgSnapshotMetadata {

    long PLAYED_TIME_UNKNOWN = -1L;
    long PROGRESS_VALUE_UNKNOWN = -1L;

    @NonNull
    String getSnapshotId();

    @NonNull
    String getUniqueName();

    @NonNull
    String getDescription();

    long getPlayedTime();

    long getProgressValue();

    long getLastModifiedTimestamp();

    @Nullable
    String getDeviceName();
}
