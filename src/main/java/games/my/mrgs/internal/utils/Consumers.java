/*
 * Supplies do-nothing Consumer and BiConsumer objects. Each is a single shared instance, cast to
 * whatever type arguments the caller asks for, so callers can pass a default that ignores its
 * input instead of null.
 */
package games.my.mrgs.internal.utils;

import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Shared no-op consumer instances.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Consumers {

    private Consumers() {
    }

    /**
     * The unchecked cast holds because EmptyBiConsumer accepts Object and ignores both arguments.
     * Every call returns the same instance, with no allocation.
     */
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        // noinspection unchecked
        return (BiConsumer<T, U>) EMPTY_BI_CONSUMER;
    }

    public static <T> Consumer<T> emptyConsumer() {
        // noinspection unchecked
        return (Consumer<T>) EMPTY_CONSUMER;
    }

    /**
     * These fields are initialized when the class loads, before either accessor can run, even
     * though they are declared after them.
     */
    private static final Consumer<?> EMPTY_CONSUMER = new EmptyConsumer();
    private static final BiConsumer<?, ?> EMPTY_BI_CONSUMER = new EmptyBiConsumer();

    private static final class EmptyConsumer implements Consumer<Object> {
        @Override
        public void accept(Object object) {
            // do nothing
        }
    }

    private static final class EmptyBiConsumer implements BiConsumer<Object, Object> {
        @Override
        public void accept(Object o, Object u) {
            // do nothing
        }
    }
}
