/*
 * Argument guards that hand back the checked value, so a caller can check and assign in one
 * expression. Each guard throws with the caller's message when the value is missing or, for text,
 * empty.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Argument checks that throw when an argument is missing.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Preconditions {

    private Preconditions() {
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable T value, @NonNull String message) {
        // A missing value throws NullPointerException, while an empty string throws
        // IllegalArgumentException, so the two failures can be told apart by type.
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    @NonNull
    public static String checkStringNotEmpty(@Nullable String value, @NonNull String message) {
        if (MRGSStringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
