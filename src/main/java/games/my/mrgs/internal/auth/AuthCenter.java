/*
 * Contract for getting an access token through authorize, which may do I/O, and for checking or
 * clearing the token currently held.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AuthCenter {

    AuthToken authorize() throws IOException;

    @Nullable
    String getAccessToken();

    boolean isAuthorized();

    boolean isSoonExpired();

    void reset();

}
