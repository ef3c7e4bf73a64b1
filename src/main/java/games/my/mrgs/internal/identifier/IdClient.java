/*
 * Contract for sources of a device identifier. getId and hasId report what a client already holds.
 * getInfo is a blocking worker-thread fetch that may throw, including NoClassDefFoundError when a
 * dependency is absent. isAvailable says whether the source can be used. Info pairs the id with
 * the limit-ad-tracking flag.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import java.util.Arrays;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IdClient {
    /**
     * OpenUDID treats a value in this list the same as no id and moves on to its next source.
     */
    List<String> INVALID_IDS = Arrays.asList("00000000-0000-0000-0000-000000000000", "0000-0000");

    @Nullable String getId();

    @WorkerThread
    Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError;

    boolean hasId();

    boolean isAvailable(@NonNull Context context);

    interface Info {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
