/*
 * Declares one hook that reports ad revenue by network, ad unit and format, with optional extra
 * string parameters.
 */
package games.my.mrgs.internal.firebase

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface FirebaseProvider {
    fun logAdRevenue(
        networkName: String,
        adUnitId: String,
        format: String,
        revenue: Double,
        parameters: Map<String, String>?
    )
}
