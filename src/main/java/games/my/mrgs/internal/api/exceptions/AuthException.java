/*
 * IOException subtype with the fixed message "Auth Error", which only code in its own package can
 * construct.
 */
package games.my.mrgs.internal.api.exceptions;

import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AuthException extends IOException {
    AuthException() {
        super("Auth Error");
    }
}
