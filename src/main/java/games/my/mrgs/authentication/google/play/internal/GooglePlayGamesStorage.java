/*
 * Persists the last login result and the player id in a private preferences file. Reads fall back
 * to false and null when nothing has been written yet.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayGamesStorage {

    private static final String FILE_NAME = "mrgs.google-play-games";

    private static final String KEY_LOGGED_ID = "logged_in_last_result";

    private static final String KEY_USER_ID = "google_play_user_id";

    private final Context context;

    GooglePlayGamesStorage(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        // The preferences are looked up again on each call rather than held in a field, so every
        // getter and setter goes through the same named file.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    boolean getLastLoggedIn() {
        return getPrefs().getBoolean(KEY_LOGGED_ID, false);
    }

    String getUserId() {
        return getPrefs().getString(KEY_USER_ID, null);
    }

    void setLoggedIn(boolean loggedIn) {
        // apply() writes in the background, so no persistence failure reaches the caller.
        getPrefs().edit()
            .putBoolean(KEY_LOGGED_ID, loggedIn)
            .apply();
    }

    void setUserId(String userId) {
        getPrefs().edit()
            .putString(KEY_USER_ID, userId)
            .apply();
    }
}
