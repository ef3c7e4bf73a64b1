package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How a share ended, and the app it went to when that is known.
 */
public interface MRGSShareResult {

    enum Status {
        SHARED, NOT_SHARED
    }

    @NonNull
    Status getStatus();

    @Nullable
    String getTarget();
}
