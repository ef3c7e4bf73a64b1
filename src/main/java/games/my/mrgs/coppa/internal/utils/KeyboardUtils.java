/*
 * Hides the soft keyboard over a dialog's window, and does nothing when there is no dialog, no
 * window or no input service.
 */
package games.my.mrgs.coppa.internal.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void hideKeyboard(@Nullable Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        View view = dialog.getWindow().getDecorView();
        // The decor view's token identifies the whole dialog window, so the keyboard closes
        // whatever view inside has focus; flag 0 hides it unconditionally.
        InputMethodManager manager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
