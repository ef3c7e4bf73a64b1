/*
 * Logs each ad revenue report and passes it to AppsFlyer as AFAdRevenueData, together with any
 * extra parameters.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo
import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSLog

/**
 * Hands the ad revenue that the services' ad modules report on to AppsFlyer.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object AppsFlyerAdRevenue {

    fun logAdRevenue(
        monetizationNetwork: String,
        mediationNetwork: String,
        eventRevenueCurrency: String,
        eventRevenue: Double,
        additionalParams: Map<String, String>?
    ) {
        MRGSLog.d("MRGSAppsFlyer#logAdRevenue: $monetizationNetwork, $mediationNetwork, $eventRevenue $eventRevenueCurrency")
        val data = AFAdRevenueData(monetizationNetwork, mediationNetwork, eventRevenueCurrency, eventRevenue)
        // toMap copies the string map into the Map<String, Any> type that logAdRevenue takes. A
        // null map is passed on as null.
        AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams?.toMap<String, Any>())
    }
}
