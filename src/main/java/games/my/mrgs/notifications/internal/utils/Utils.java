package games.my.mrgs.notifications.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

/**
 * Some utils methods for notifications module
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Utils {

    private Utils() {
        // Stub utils hide constructor
    }

    /**
     * Break down wrong push message payload with double json object encapsulation.
     *
     * @param wrongJson json for editing
     * @return valid json presentation
     */
    @NonNull
    public static String removeJsonExtraQuotes(@NonNull String wrongJson) {
        // Removes a quote directly before an opening brace and directly after a closing brace. For
        // example, {"a":"{"b":1}"} becomes {"a":{"b":1}}. Every quote next to a brace is removed,
        // including quotes inside string values.
        wrongJson = wrongJson.replaceAll("[\"']\\{", "{");
        wrongJson = wrongJson.replaceAll("\\}[\"']", "}");
        return wrongJson;
    }

    public static boolean isPostNotificationsGranted(@NonNull Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are always
        // reported as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

}
