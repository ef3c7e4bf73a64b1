/*
 * Generic holder contract: getValue reads the current value and setValue replaces it.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface MutableValue<T> {

    T getValue();

    void setValue(T value);
}
