package games.my.mrgs.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
}
