/*
 * Implements every HealthCheckCollector hook as an empty body, so callers can report SDK activity
 * unconditionally while no event is built, queued, stored or analyzed. As a stateless object, one
 * shared instance serves every caller, and it involves no coroutine, channel, clock or gate
 * lookup, unlike DefaultHealthCheckCollector, which checks the gate on each call.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.Partner

/** No-op collector that ignores every event. */
internal object NoOpHealthCheckCollector : HealthCheckCollector {
    override fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, appKey: String?) {}
    /**
     * Unlike the default collector, partner classes are not loaded by reflection here, so no
     * adapter is instantiated and no already-initialized check runs.
     */
    override fun initCompleted(sdkInterface: SdkInterface, partners: List<Partner>) {}
    override fun initFailed(sdkInterface: SdkInterface) {}
    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) {}
    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) {}
    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {}
    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) {}
    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {}
    override fun userPropertiesChanged(sdkInterface: SdkInterface, properties: UserProperties) {}
    override fun eventTracked(sdkInterface: SdkInterface, event: AppEvent) {}
    override fun purchaseTracked(sdkInterface: SdkInterface, event: PurchaseEvent) {}
    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean) {}
    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {}
    override fun adOpportunityTracked(sdkInterface: SdkInterface, event: AdOpportunityEvent) {}
    /**
     * Also empty, so nothing is recorded even when this hook is called directly rather than from
     * initCompleted.
     */
    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) {}
}
