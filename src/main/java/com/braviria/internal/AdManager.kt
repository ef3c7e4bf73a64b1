package com.braviria.internal

import com.braviria.BraviriaParams

/**
 * Adds to each message for the ad server what every request carries: the app key, the SDK's version, the app,
 * the device, the session and the last ad shown.
 */
internal class AdManager(
    private val appKey: String,
    private val config: AppConfig,
    private val params: BraviriaParams,
    private val mediationSettings: BuildInfo,
    private val appInfo: AppInfo,
    private val deviceInfo: DeviceInfoProvider,
    private val userInfo: UserInfo,
    private val consentManager: ConsentManager,
    private val session: () -> Session,
    private val lastAd: () -> LastAdInfo,
    private val networkStatsProvider: NetworkStatsProvider,
) {
    fun enrich(placement: AdPlacement): AdPlacement {
        if (placement.endpointType != ServerEndpoints.API) return placement
        val common = mutableMapOf<String, Any?>(
            "appKey" to appKey,
            "sdkVersion" to "0.2.3",
            "tsClient" to System.currentTimeMillis(),
            "tsLastServer" to networkStatsProvider.lastServer,
            "idSession" to session().id,
            "idAppInstance" to appInfo.appInstance.value,
            "appBundle" to appInfo.bundle.value,
            "appVersion" to appInfo.version.value,
            "idAppUser" to userInfo.id,
            "osName" to deviceInfo.os,
            "osVersion" to deviceInfo.androidVersion,
            "deviceModel" to deviceInfo.deviceModel,
            "deviceMrgsId" to params.mrgsDeviceId,
            "envTcfGdprApplies" to consentManager.tcfGdprApplies,
            "lastAdTs" to lastAd().timestamp,
        )
        return placement.withParams(common.filterValues { it != null }.mapValues { it.value!! } + placement.params)
    }

    companion object {
        /** A message goes out as it was enriched. */
        fun postProcess(placement: AdPlacement) = placement
    }
}
