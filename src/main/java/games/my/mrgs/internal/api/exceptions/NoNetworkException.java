package games.my.mrgs.internal.api.exceptions;

import androidx.annotation.RestrictTo;

import java.io.IOException;

/**
 * An IOException subtype, so existing IOException handlers also catch it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NoNetworkException extends IOException {

    /**
     * Constructs a NoNetworkException with a default message.
     */
    public NoNetworkException() {
        super("Network is not available");
    }
}
