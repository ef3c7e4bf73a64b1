package games.my.mrgs.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import games.my.mrgs.utils.optional.Optional;

/**
 * Helpers over collections.
 */
public final class MRGSCollections {
    private MRGSCollections() {
    }

    /**
     * A new list with the function's result for each element, in order.
     */
    @NonNull
    public static <T, R> List<R> map(@NonNull Collection<T> source, @NonNull Function<T, R> function) {
        List<R> result = new ArrayList<>(source.size());
        for (T item : source) {
            result.add(function.apply(item));
        }
        return result;
    }

    public interface Function<T, R> {
        R apply(T value);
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
