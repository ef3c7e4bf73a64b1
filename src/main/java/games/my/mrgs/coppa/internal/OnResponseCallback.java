package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;

/**
 * The answer of one COPPA e-mail request, on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface OnResponseCallback<T> {
    void onSuccess(T result);

    void onFailure(@NonNull MRGSError error);
}
