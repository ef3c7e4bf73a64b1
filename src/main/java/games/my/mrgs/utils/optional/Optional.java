/*
 * An immutable holder where null means absent. Every empty Optional is one shared instance, cast
 * to the requested type. map, orElse and ifPresent branch only on whether the value is null.
 */
package games.my.mrgs.utils.optional;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Optional<T> empty() {
        // The unchecked cast is harmless because EMPTY holds no value of any type.
        return (Optional<T>) EMPTY;
    }

    @NonNull
    public static <T> Optional<T> of(@NonNull T value) {
        // Rejects null even when the annotation is ignored. Use ofNullable for values that may be
        // absent.
        if (value == null) {
            throw new NullPointerException("value is null");
        }
        return new Optional<>(value);
    }

    @NonNull
    public static <T> Optional<T> ofNullable(@Nullable T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    @NonNull
    public T get() {
        // Throws NoSuchElementException when empty, so callers check isPresent first or use
        // orElse.
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public T orElseGet(@NonNull Provider<? extends T> other) {
        // The provider is called only when the value is absent.
        return value != null ? value : other.get();
    }

    public void ifPresent(@NonNull Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    @NonNull
    public <U> Optional<U> map(@NonNull Function<? super T, ? extends U> mapper) {
        // Optional.of("ab").map(String::length) gives Optional[2]. A mapper that returns null
        // yields empty, and the mapper is never called on an empty Optional.
        return value == null ? empty() : ofNullable(mapper.apply(value));
    }

    /**
     * Maps a present value.
     */
    public interface Function<T, R> {
        R apply(T value);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the held values, so of("x") equals of("x"), and every empty Optional equals
        // every other.
        return other instanceof Optional && java.util.Objects.equals(value, ((Optional<?>) other).value);
    }

    @Override
    public int hashCode() {
        // Matches equals: an empty Optional hashes to 0.
        return java.util.Objects.hashCode(value);
    }

    @NonNull
    @Override
    public String toString() {
        return value != null ? "Optional[" + value + "]" : "Optional.empty";
    }
}
