/*
 * collect reports its outcome to the given callback, either through onSuccess with the result or
 * through onFailed with an MRGSError.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Collector<Result> {

    void collect(@NonNull ResultCallback<Result> callback);

    interface ResultCallback<T> {

        void onSuccess(@NonNull T result);

        void onFailed(@NonNull MRGSError error);
    }
}
