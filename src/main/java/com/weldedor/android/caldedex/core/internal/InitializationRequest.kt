package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.UserProperties
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.Debugging

/** Represents an init request for the SDK. */
internal data class InitializationRequest(
    internal val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val appStatus: AppInfo2,
    val consent: ConsentData,
    val globalStatsReport: GlobalStats,
    val behavioralStatsReportTimeSeries: BehavioralStatsReport2?,
    val debugging: Debugging?,
)
