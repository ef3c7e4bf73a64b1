/*
 * Failure carried in the Result when no registered store targets the requested platform.
 */
package games.my.mrgs.internal.store

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class NoSupportedStoreException(msg: String) : Exception(msg)
