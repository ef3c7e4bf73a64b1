/*
 * One PushTokenInfo is persisted as a JSON string under a single key in the private
 * "pushNotifications" SharedPreferences. Every public method first checks for an application
 * context and returns early or null without one, because preferences() dereferences it.
 */
package games.my.mrgs.notifications.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class NotificationTokenStore {
    private static final String TOKEN_INFO_KEY = "pushTokenInfo";
    private static final String SHARED_PREF_NAME = "pushNotifications";

    public static void clearPushToken() {
        if (MRGService.getAppContext() == null) {
            return;
        }
        // apply() commits the removal to memory at once and writes it to disk asynchronously.
        preferences().edit().remove(TOKEN_INFO_KEY).apply();
    }

    @Nullable
    public static PushTokenInfo getPushToken() {
        if (MRGService.getAppContext() == null) {
            return null;
        }
        String object = preferences().getString(TOKEN_INFO_KEY, null);
        // Both a missing key and an empty stored string mean no token.
        if (MRGSStringUtils.isEmpty(object)) {
            return null;
        }

        // Malformed JSON, or any exception from the PushTokenInfo constructor, is logged and
        // reported as no token rather than thrown.
        try {
            return new PushTokenInfo(new JSONObject(object));
        } catch (Exception e) {
            MRGSLog.error("MRGSNotifications: couldn't restore push token info, cause: ", e);
            return null;
        }
    }

    /**
     * Callers must confirm the application context is non-null first, as each public method here
     * does.
     */
    private static SharedPreferences preferences() {
        return MRGService.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void savePushToken(@NonNull PushTokenInfo token) {
        if (MRGService.getAppContext() == null) {
            return;
        }
        // Overwrites any previously saved token, so at most one is kept.
        preferences()
                .edit()
                .putString(TOKEN_INFO_KEY, token.toJson().toString())
                .apply();
    }
}
