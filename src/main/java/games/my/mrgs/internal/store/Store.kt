/*
 * Contract for a country-code source. StoreManager polls isAvailable, getCountryCode and
 * lasKnownCountryCode to decide whether to retry.
 */
package games.my.mrgs.internal.store

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface Store {

    val id: StoreId

    val lasKnownCountryCode: String?

    suspend fun isAvailable(): Boolean

    suspend fun getCountryCode(): String?
}
