package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * The consumer of a share's result: accept hands the result to onResult. Both ways a result comes
 * (the chooser's broadcast, the proxy activity's ResultReceiver) arrive on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class ShareResultCallback implements BiConsumer<MRGSShareResult, MRGSError> {

    @Override
    public final void accept(MRGSShareResult result, MRGSError error) {
        onResult(result, error);
    }

    public abstract void onResult(@NonNull MRGSShareResult result, @Nullable MRGSError error);
}
