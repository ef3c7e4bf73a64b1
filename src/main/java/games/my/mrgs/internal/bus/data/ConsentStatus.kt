/*
 * Enumerates three end states: finished, outside a TCF country, or timed out.
 */
package games.my.mrgs.internal.bus.data

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class ConsentStatus {
    FINISHED,
    NOT_TCF_COUNTRY,
    TIMEOUT,
}
