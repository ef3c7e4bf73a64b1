package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSShareResult;

/**
 * How a share ended, with the package of the app it went to when the chooser told it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareResultImpl implements MRGSShareResult {

    @NonNull
    private final Status status;
    @Nullable
    private final String target;

    public ShareResultImpl(@NonNull Status status, @Nullable String target) {
        this.status = status;
        this.target = target;
    }

    @NonNull
    @Override
    public Status getStatus() {
        return status;
    }

    @Nullable
    @Override
    public String getTarget() {
        return target;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSShareResult{status=" + status + ", target=" + target + '}';
    }
}
