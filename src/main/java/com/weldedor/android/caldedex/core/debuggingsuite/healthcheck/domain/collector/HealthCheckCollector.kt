/*
 * Lists the SDK calls the health check records: initialization, tracked app events, purchases and
 * user properties, ad loading, readiness, capping, showing and closing, and adapter
 * initialization. Each of the fifteen methods takes the SdkInterface that made the call as its
 * first argument. HealthCheck implements this interface by forwarding each call to a delegate that
 * can be swapped.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.Partner

interface HealthCheckCollector {
    /**
     * source may be null, while settings is required.
     */
    fun initStarted(sdkInterface: SdkInterface, settings: InitSettings, source: String?)

    fun initCompleted(sdkInterface: SdkInterface, partners: List<Partner>)

    fun initFailed(sdkInterface: SdkInterface)

    fun adOpportunityTracked(sdkInterface: SdkInterface, event: AdOpportunityEvent)

    fun eventTracked(sdkInterface: SdkInterface, event: AppEvent)

    fun purchaseTracked(sdkInterface: SdkInterface, event: PurchaseEvent)

    fun userPropertiesChanged(sdkInterface: SdkInterface, properties: UserProperties)

    fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType)

    fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType)

    /**
     * placementId is nullable here, as it is in adShown and adClosed. loadRequested, adCreated and
     * isAdSpaceCappedChecked require a non-null placementId.
     */
    fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, isReady: Boolean)

    fun isInitializedChecked(sdkInterface: SdkInterface, isInitialized: Boolean)

    fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, placementId: String, adType: AdType, isCapped: Boolean)

    fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adId: String?)

    fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType)

    fun adapterAlreadyInitialized(sdkInterface: SdkInterface, adapterName: String)
}
