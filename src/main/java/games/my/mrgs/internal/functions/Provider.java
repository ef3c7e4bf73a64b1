package games.my.mrgs.internal.functions;

import androidx.annotation.RestrictTo;

/**
 * The SDK's internal name for games.my.mrgs.utils.optional.Provider.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Provider<T> extends games.my.mrgs.utils.optional.Provider<T> {
}
