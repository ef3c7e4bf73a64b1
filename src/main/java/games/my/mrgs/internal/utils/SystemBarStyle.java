package games.my.mrgs.internal.utils;

import androidx.annotation.ColorInt;
import androidx.annotation.RestrictTo;

/**
 * The colour of the system bars behind an edge-to-edge screen.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SystemBarStyle {
    @ColorInt
    final int scrim;
    /** Light icons on the bars, for a dark scrim. */
    final boolean lightIcons;

    private SystemBarStyle(@ColorInt int scrim, boolean lightIcons) {
        this.scrim = scrim;
        this.lightIcons = lightIcons;
    }

    public static SystemBarStyle dark(@ColorInt int scrim) {
        return new SystemBarStyle(scrim, true);
    }
}
