/*
 * Forwards ad revenue events to the Firebase provider held by the running service, and drops them
 * quietly when no provider is available.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGService
import games.my.mrgs.internal.firebase.FirebaseProvider

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object MRGSFirebaseAnalyticsDispatcher {

    fun dispatchAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: String,
        currencyCode: String,
        revenue: Double,
        additionalParameters: Map<String, String>?
    ) {
        getFirebaseProvider()?.logAdRevenue(
            monetizationNetwork,
            mediationNetwork,
            currencyCode,
            revenue,
            additionalParameters
        )
    }

    private fun getFirebaseProvider(): FirebaseProvider? {
        // The cast assumes the service singleton is an MRGServiceImpl; any other type throws
        // ClassCastException.
        val service = MRGService.getInstance() as MRGServiceImpl
        return service.getFirebaseProvider()
    }
}
