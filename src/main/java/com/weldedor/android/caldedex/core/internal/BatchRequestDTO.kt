package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * [AnalyticsEvent2] batch request body.
 *
 * @param events The list of analytics events.
 * @param app The information about the application.
 * @param sdk The information about the SDK.
 * @param lastSessionsReport Last sessions data report.
 */
internal data class BatchRequestDTO(
    @SerializedName("events") val events: List<AnalyticsEvent2>,
    @SerializedName("app") val app: AppInfo,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("tfs") val behavioralStatsReportTimeSeries: List<TestFlowStats>?,
    @SerializedName("lss") val lastSessionsReport: List<LastSessionReport>?,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("context") val userContext: UserContextDto?,
)
