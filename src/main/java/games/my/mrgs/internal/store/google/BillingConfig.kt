/*
 * Reads the country code from a billing library config object by reflection.
 */
package games.my.mrgs.internal.store.google

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class BillingConfig(obj: Any) {
    val countryCode = obj.javaClass.getMethod("getCountryCode").invoke(obj) as String
}
