/*
 * Generic callback with one method for a success result of type T and one for an error of type E.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface OnResultCallback<T, E> {

    void onSuccess(T result);

    void onFailure(E error);
}
