/*
 * Pairs each sign-in failure with a fixed numeric code and a text.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * The sign-in errors, with the code that MRGSError carries.
 */
public enum MRGSAuthenticationError {
    USER_CANCELED(51, "User canceled login"),
    NO_CONNECTION(52, "No internet connection."),
    NOT_LOGGED_IN(53, "User is not logged in."),
    BROWSER_NOT_FOUND(54, "No browser found."),
    API_ERROR(55, "API error."),
    NOT_AVAILABLE(56, "Not available.");

    /**
     * The six constants use the consecutive, unique codes 51 to 56.
     */
    public final int code;
    @NonNull
    public final String description;

    MRGSAuthenticationError(int code, @NonNull String description) {
        this.code = code;
        this.description = description;
    }
}
