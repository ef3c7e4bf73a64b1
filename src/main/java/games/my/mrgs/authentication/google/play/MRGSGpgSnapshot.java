package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;

/**
 * A saved game: its contents and its metadata.
 */
public interface MRGSGpgSnapshot {

    @NonNull MRGSGpgSnapshotContents getSnapshotContents();

    @NonNull MRGSGpgSnapshotMetadata getMetadata();
}
