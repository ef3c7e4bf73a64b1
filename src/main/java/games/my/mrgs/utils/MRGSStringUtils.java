package games.my.mrgs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Text helpers.
 */
public final class MRGSStringUtils {

    private static final String DEFAULT_HOST = "sdk.example/";

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence text) {
        return !isEmpty(text);
    }

    @NonNull
    public static String join(@NonNull CharSequence delimiter, @NonNull Object[] parts) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                result.append(delimiter);
            }
            result.append(parts[i]);
        }
        return result.toString();
    }

    /**
     * The text with the host that the agreement page's links name ("sdk.example/") replaced by
     * the given one, which ends in "/" as the SDK's host does.
     */
    @NonNull
    public static String replaceDefaultUrls(@NonNull String text, @NonNull String host) {
        return text.replace(DEFAULT_HOST, host);
    }
}
