/*
 * Bundles the data for one ad waterfall request for a placement. It holds session and lifecycle
 * identifiers, the ad type, test and verbose flags, prebidding results, custom and user
 * properties, and app, device, consent and status data. It also carries stats reports and optional
 * cache, session and debugging state.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * As a data class, its equality, hashCode and copy cover all twenty-one fields.
 */
internal data class WaterfallRequest internal constructor(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val lifecycleId: String,
    val adLifecycle: AdLifecycle,
    val customProperties: CustomProperties,
    val bidResults: PrebiddingResults,
    val stats: Map<String, Any>,
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val userProperties: UserProperties,
    val appStatus: AppInfo2,
    val consent: ConsentData,
    val globalStatsReport: GlobalStats,
    val sessionScope: SessionScope?,
    val cachesState: CachesState?,
    val behavioralStatsReportTimeSeries: BehavioralStatsReport?,
    val debugging: Debugging?
)
