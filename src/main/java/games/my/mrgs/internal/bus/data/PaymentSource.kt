/*
 * Pairs each payment source with a string identifier; only Google is defined.
 */
package games.my.mrgs.internal.bus.data

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class PaymentSource(val source: String) {
    GOOGLE("google"),
}
