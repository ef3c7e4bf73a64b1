package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The version of the SDK's dependencies, which the SDK's start compares with its own.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSDependenciesChecker {

    static final String VERSION = "6.35.1-alpha01";

    private MRGSDependenciesChecker() {
    }

    public static boolean hasSameVersion(@NonNull String version) {
        return VERSION.equals(version);
    }
}
