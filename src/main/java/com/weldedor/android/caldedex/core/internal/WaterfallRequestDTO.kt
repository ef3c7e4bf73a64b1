package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName

data class WaterfallRequestDTO(
    @JsonName("session_id") val sessionId: String,
    @JsonName("app") val app: AppDto,
    @JsonName("sdk") val sdk: SdkDto,
    @JsonName("placement_id") val placementId: String,
    @JsonName("lifecycle_id") val lifecycleId: String,
    @JsonName("type") val type: String,
    @JsonName("test") val test: Boolean,
    @JsonName("verbose") val verbose: Boolean,
    @JsonName("stats") val stats: Map<String, Any?>,
    @JsonName("prebids") val prebids: List<PrebidDto>,
    @JsonName("device") val device: DeviceDto?,
    @JsonName("app_status") val appStatus: ContextParams?,
    @JsonName("placement_size") val placementSize: PlacementSize?,
    @JsonName("user_properties") val userProperties: UserProperties2,
    @JsonName("custom_event_properties") val customProperties: Map<String, Any?>,
    @JsonName("consent") val consentInformation: ConsentInformationDto,
    @JsonName("lts") val lifetimeScopeDto: SessionMetricsDto?,
    @JsonName("lcs") val lifecycleScopeDto: ImpressionCounterPayload,
    @JsonName("sns") val sessionScopeDto: SessionScopeDto?,
    @JsonName("cache") val cachesState: CachesState?,
    @JsonName("tfs") val behavioralStatsReportTimeSeries: List<TestFlowStats>?,
    @JsonName("lss") val lastSessionsReport: List<LastSessionReport>?,
    @JsonName("debugging") val debugging: DebuggingDto?,
    @JsonName("context") val userContext: UserContextDto?
)
