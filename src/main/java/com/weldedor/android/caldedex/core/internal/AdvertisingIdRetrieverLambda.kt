/*
 * Fetches the device advertising id through Google Play services. It returns an empty string when
 * ad tracking is limited or the lookup throws.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdvertisingIdRetrieverLambda(private val context: Context) : AdvertisingIdProvider {

    override suspend fun fetchAdvertisingId(): String = invoke()

    suspend operator fun invoke(): String {
        // Empty is the result for both the opted-out case and the failure case, so callers cannot
        // tell the two apart.
        var advertisingId = ""
        try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Check if the user has limited ad tracking
            advertisingId = if (adInfo.isLimitAdTrackingEnabled) "" else adInfo.id.orEmpty()
        } catch (e: Exception) {
            AdvertisingIdLogKt.logDebug { "Failed to retrieve advertising id." }
        }
        AdvertisingIdLogKt.logDebug { "Retrieved advertising id successfully." }
        return advertisingId
    }
}
