/*
 * Records each ad opportunity in three steps: it logs it, reports it to the health check, then
 * saves one analytics event with the opportunity's readiness and capping state.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/**
 * Stores an ad opportunity as an event: its ad type and ad space, whether the simplified API had an
 * ad of that type ready, and the capping rules that cap the ad space.
 */
internal class DefaultAdOpportunityEventService(
    private val adRequestFactory: AdRequestFactory,
    private val eventStore: EventStore,
    private val frequencyCapper: FrequencyCapper,
) : AdOpportunityEventService {
    override suspend fun track(event: AdOpportunityEvent) {
        CaldeDexLogger.info(Category.appEvent) { "Tracking ad opportunity: $event" }
        HealthCheck.adOpportunityTracked(SdkInterface.Simplified, event)
        val adType = event.adType
        // REWARDED and APP_OPEN pick their own format; any other type is checked against the
        // interstitial one.
        val format = when (adType) {
            AdType.REWARDED -> CaldeDexAds.rewarded
            AdType.APP_OPEN -> CaldeDexAds.appOpen
            else -> CaldeDexAds.interstitial
        }
        // Without an ad space no capping check runs and the set is empty. For example, an ad space
        // capped by two rules gives isSecondary true and those two rule names.
        val cappingRules = event.adSpace?.let { frequencyCapper.check(adType, it).capped }.orEmpty()
        val details = EventDetails.Status(
            status = adType,
            message = event.adSpace,
            isPrimary = format.isReady(),
            isSecondary = cappingRules.isNotEmpty(),
            primaryNames = emptySet(),
            secondaryNames = cappingRules,
        )
        // The event goes out under the name ad_opportunity from the App source; primaryNames is
        // left empty.
        eventStore.save(adRequestFactory(null, "ad_opportunity", EventSource.App, details))
    }
}
