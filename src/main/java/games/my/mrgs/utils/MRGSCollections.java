package games.my.mrgs.utils;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.Optional;

/**
 * Helpers over collections.
 */
public final class MRGSCollections {
    private MRGSCollections() {
    }

    /** Whether an item matches the key. */
    public interface Matcher<T, K> {
        boolean matches(T item, K key);
    }

    /**
     * The first item that matches the key, if any.
     */
    @NonNull
    public static <T, K> Optional<T> find(@NonNull Iterable<T> items, K key, @NonNull Matcher<T, K> matcher) {
        for (T item : items) {
            if (matcher.matches(item, key)) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }
}
