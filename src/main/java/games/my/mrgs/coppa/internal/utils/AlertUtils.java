/*
 * Shows a plain alert with a title, a message and an OK button that only dismisses it. Like any
 * dialog, it must be shown on the UI thread with a live activity.
 */
package games.my.mrgs.coppa.internal.utils;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AlertUtils {
    private AlertUtils() {
    }

    public static void showAlert(@NonNull Activity activity, @NonNull String title, @NonNull String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
