package games.my.mrgs.utils.optional;

/**
 * Gives a value each time it is asked.
 */
public interface Provider<T> {
    T get();
}
