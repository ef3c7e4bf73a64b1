/*
 * Successful result of requestCountryCode: the store that answered and its country code.
 */
package games.my.mrgs.internal.store

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class StoreCountryCode(var storeId: StoreId, var countryCode: String)
