package games.my.mrgs.utils.optional;

/**
 * Takes two values.
 */
public interface BiConsumer<T, U> {
    void accept(T first, U second);
}
