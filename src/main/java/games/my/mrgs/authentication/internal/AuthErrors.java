/*
 * Static factories for the MRGSError values that authentication code reports, each pairing an
 * MRGSAuthenticationError code with a message. Most reuse the enum's own description.
 * activityNotAttached and apiError share the API_ERROR code, and timeoutError shares NO_CONNECTION
 * with noInternetConnection, so code that branches on the code alone cannot tell those cases
 * apart.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthenticationError;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AuthErrors {

    @NonNull
    public static MRGSError activityNotAttached() {
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code, "Activity is not attached.");
    }

    @NonNull
    public static MRGSError apiError(@Nullable String message) {
        // A null message becomes an empty string, so the error always carries non-null text.
        return new MRGSError(MRGSAuthenticationError.API_ERROR.code, (message == null) ? "" : message);
    }

    @NonNull
    public static MRGSError browserNotFound() {
        return new MRGSError(MRGSAuthenticationError.BROWSER_NOT_FOUND.code,
                MRGSAuthenticationError.BROWSER_NOT_FOUND.description);
    }

    @NonNull
    public static MRGSError canceled() {
        return new MRGSError(MRGSAuthenticationError.USER_CANCELED.code,
                MRGSAuthenticationError.USER_CANCELED.description);
    }

    @NonNull
    public static MRGSError noInternetConnection() {
        return new MRGSError(MRGSAuthenticationError.NO_CONNECTION.code,
                MRGSAuthenticationError.NO_CONNECTION.description);
    }

    @NonNull
    public static MRGSError notLoggedIn() {
        return new MRGSError(MRGSAuthenticationError.NOT_LOGGED_IN.code,
                MRGSAuthenticationError.NOT_LOGGED_IN.description);
    }

    @NonNull
    public static MRGSError notSupported(@NonNull String message) {
        // Uses the caller's text instead of the enum description.
        return new MRGSError(MRGSAuthenticationError.NOT_AVAILABLE.code, message);
    }

    @NonNull
    public static MRGSError timeoutError() {
        return new MRGSError(MRGSAuthenticationError.NO_CONNECTION.code, "Timeout error.");
    }
}
