/*
 * Request body for a waterfall call, serialized through Gson with short wire names for several
 * fields. It bundles session and placement identity with app, SDK, device, consent and user data.
 * It also carries scoped counters, cache state and session reports.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Non-nullable fields such as session, placement, lifecycle, prebids, user and consent data must
 * be supplied when it is constructed. Device, app status, caches, stats series, last-session
 * reports, debugging and context may be null.
 */
internal data class WaterfallRequestDTO(
    @JsonName("session_id") val sessionId: String,
    @JsonName("app") val app: AppInfo,
    @JsonName("sdk") val sdk: SdkInfoDto,
    @JsonName("placement_id") val placementId: String,
    @JsonName("lifecycle_id") val lifecycleId: String,
    @JsonName("type") val type: String,
    @JsonName("test") val test: Boolean,
    @JsonName("verbose") val verbose: Boolean,
    @JsonName("stats") val stats: Map<String, Any?>,
    @JsonName("prebids") val prebids: List<PrebidDTO>,
    @JsonName("device") val device: DeviceDTO?,
    @JsonName("app_status") val appStatus: AppStatusDto?,
    @JsonName("placement_size") val placementSize: PlacementSize?,
    @JsonName("user_properties") val userProperties: UserProperties2,
    @JsonName("custom_event_properties") val customProperties: Map<String, Any?>,
    @JsonName("consent") val consentInformation: ConsentData2,
    @JsonName("lts") val lifetimeScopeDto: SessionMetricsDto?,
    @JsonName("lcs") val lifecycleScopeDto: ImpressionCounterPayload,
    @JsonName("sns") val sessionScopeDto: SessionScope?,
    @JsonName("cache") val cachesState: CacheStats?,
    @JsonName("tfs") val behavioralStatsReportTimeSeries: List<TestFlowStats>?,
    @JsonName("lss") val lastSessionsReport: List<LastSessionReport>?,
    @JsonName("debugging") val debugging: DebuggingDTO?,
    @JsonName("context") val userContext: UserContextDto?
)
