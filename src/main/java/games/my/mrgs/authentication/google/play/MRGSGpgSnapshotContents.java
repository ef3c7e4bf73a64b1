package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * The bytes of a saved game.
 */
public interface MRGSGpgSnapshotContents {

    @NonNull byte[] readFully() throws IOException;
}
