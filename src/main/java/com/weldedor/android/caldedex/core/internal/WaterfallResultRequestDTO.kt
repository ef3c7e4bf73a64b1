/*
 * Gson-serialized request body describing a waterfall result for one placement. It carries
 * session, app, SDK, device, consent and user data together with the waterfall instances, the
 * winning instance and any extra instances, plus maps of custom event properties, stats and notify
 * parameters. Only placementId, type and nextPhase can be read from Kotlin, and every other field
 * exists only to be serialized.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class WaterfallResultRequestDTO(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("app")
    private val appInfo: AppInfo,
    @SerializedName("sdk")
    private val sdkInfo: SdkInfoDto,
    @SerializedName("placement_id")
    val placementId: String,
    @SerializedName("lifecycle_id")
    private val lifecycleId: String,
    @SerializedName("waterfall_id")
    private val waterfallId: String,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("waterfall_result")
    private val waterfall: List<WaterfallInstance>,
    @SerializedName("winning_instance")
    private val winningInstance: WaterfallInstance?,
    @SerializedName("custom_event_properties")
    private val customEventProperties: Map<String, Any>,
    @SerializedName("user_properties")
    private val userProperties: UserProperties2,
    @SerializedName("type")
    val type: String,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("stats")
    private val stats: Map<String, Any>,
    @SerializedName("notify_params")
    private val notifyParams: Map<String, Any>,
    @SerializedName("extra_instances")
    private val extraInstances: List<WaterfallInstance>,
    @SerializedName("extra_instances_type")
    private val extraInstanceType: String,
    @SerializedName("instance_result_type")
    private val waterfallResultType: String,
    @SerializedName("consent")
    private val consentInformation: ConsentData2,
    @SerializedName("lcs")
    private val lifecycleScope: ImpressionCounterPayload,
    @SerializedName("lts")
    private val lifetimeScope: SessionMetricsDto?,
    @SerializedName("next_phase")
    val nextPhase: PhaseDto,
    @SerializedName("discarded_bid_instances")
    private val discardedCachedInstances: List<DiscardedCachedInstanceDto>?,
    @SerializedName("sns")
    private val sessionScopeDto: SessionScope?,
    @SerializedName("cache")
    private val cachesState: CacheStats?,
    @SerializedName("waterfall_info")
    private val waterfallInfo: WaterfallInfoDto?,
    @SerializedName("tfs")
    private val behavioralStatsReportTimeSeries: List<TestFlowStats>?,
    @SerializedName("lss")
    private val lastSessionsReport: List<LastSessionReport>?,
    @SerializedName("context")
    private val userContext: UserContextDto?,
)
