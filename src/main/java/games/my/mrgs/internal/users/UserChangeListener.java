/*
 * Deprecated, library-internal callback interface whose single method receives a user hash string
 * that may be null.
 */
package games.my.mrgs.internal.users;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Deprecated
public interface UserChangeListener {
    void onUserChanged(@Nullable String user_hash);
}
