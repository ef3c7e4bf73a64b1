package games.my.mrgs.internal.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.view.WindowCompat;

/**
 * Lays an activity's content out behind the system bars, which take the given styles.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EdgeToEdge {
    private static final int DEFAULT_DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    private EdgeToEdge() {
    }

    public static int getDefaultDarkScrim() {
        return DEFAULT_DARK_SCRIM;
    }

    public static void enable(@NonNull Activity activity, @NonNull SystemBarStyle style) {
        enable(activity, style, style);
    }

    public static void enable(@NonNull Activity activity, @NonNull SystemBarStyle statusBarStyle, @NonNull SystemBarStyle navigationBarStyle) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.scrim);
        window.setNavigationBarColor(navigationBarStyle.scrim);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(!statusBarStyle.lightIcons);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(!navigationBarStyle.lightIcons);
    }
}
