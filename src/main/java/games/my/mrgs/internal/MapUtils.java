/*
 * Static helpers for reading an MRGSMap value with a fallback and for putting only non-null values
 * into a Map.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MapUtils {

    private MapUtils() {}

    /**
     * Returns defaultValue when the value is null or valueForKey throws. The cast is unchecked, so
     * a value of another type surfaces as ClassCastException where the caller uses it.
     */
    public static <T> T get(@NonNull final MRGSMap map, @NonNull String key, T defaultValue) {
        try {
            final Object v = map.valueForKey(key);
            if (v != null) {
                //noinspection unchecked
                return (T) v;
            }
        } catch (Throwable ignored) {}
        return defaultValue;
    }


    public static <T> T putOpt(@NonNull final Map<String, T> map, @NonNull final String key,
                               @Nullable final T value) {

        // Null values are skipped. The result is the previous mapping from put, or null when
        // skipped, so a null return does not tell the two cases apart.
        if (value != null) {
            return map.put(key, value);
        }

        return null;
    }
}
