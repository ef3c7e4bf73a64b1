package games.my.mrgs.internal.mygames;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Reads the my.games sign-in module's state without a compile-time link to it, since the module
 * may be left out of an app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MyGamesUtils {
    private MyGamesUtils() {
    }

    /**
     * The id of the user signed in with my.games; null when the module is absent or nobody is
     * signed in.
     */
    @Nullable
    public static String retrieveUserId() {
        try {
            Class<?> type = Class.forName("games.my.mrgs.authentication.mygames.MRGSMyGames");
            Object instance = type.getMethod("getInstance").invoke(null);
            Object user = instance.getClass().getMethod("getCurrentUser").invoke(instance);
            if (user == null) {
                return null;
            }
            Object userId = user.getClass().getMethod("getUserId").invoke(user);
            return userId != null ? userId.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
