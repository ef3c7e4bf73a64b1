/*
 * Defines the analytics payloads as a closed set of Gson records, and every field is mapped to a
 * snake_case JSON key through the aliased SerializedName annotation. Waterfall carries a
 * placement's lifecycle result along with its stats, notify params and show details. AdOpportunity
 * records whether an ad space is ready or capped. PluginEvent can embed a whole Waterfall, and
 * AppEvent carries a named event with optional properties.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Sealing keeps subclasses within this package and module, so a when over the event type can be
 * checked for exhaustiveness.
 */
internal sealed class AnalyticsEvent3 {
    /**
     * Internal Data Transfer Object for Waterfall Analytics.
     */
    data class Waterfall(
        @JsonName("placement_id") val placementId: String,
        @JsonName("lifecycle_id") val lifecycleId: String,
        @JsonName("waterfall_id") val waterfallId: String,

        @JsonName("waterfall_result") val waterfall: List<WaterfallInstance>? = null,
        @JsonName("waterfall_position") val waterfallPosition: Int? = null,
        @JsonName("winning_instance") val winningInstance: WaterfallInstance? = null,
        @JsonName("instance_result_type") val waterfallResultType: String,
        @JsonName("extra_instances") val extraInstances: List<WaterfallInstance> = listOf(),
        @JsonName("extra_instances_type") val extraInstanceType: String,
        @JsonName("discarded_bid_instances") val discardedCachedInstances: List<DiscardedCachedInstanceDto>? = null,
        @JsonName("waterfall_info") val waterfallInfoDto: WaterfallInfoDto? = null,
        @JsonName("custom_event_properties") val customEventProperties: Map<String, Any?> = emptyMap(),
        @JsonName("type") val type: String,
        @JsonName("stats") val stats: Map<String, Any>,
        @JsonName("notify_params") val notifyParams: Map<String, Any> = emptyMap(),
        @JsonName("show_details") val showDetails: ShowDetailsDto? = null,
        @JsonName("lcs") val lifecycleScope: ImpressionCounterPayload,
        @JsonName("opportunity_id") val opportunityId: String? = null,
        @JsonName("iaf") val iafInfo: SequenceConfig? = null,
    ) : AnalyticsEvent3()

    /**
     * Internal Data Transfer Object for the Ad Opportunity Analytics.
     */
    data class AdOpportunity(
        @JsonName("type") val type: String,
        @JsonName("ad_space") val adSpace: String?,
        @JsonName("is_ready") val isReady: Boolean,
        @JsonName("is_capped") val isCapped: Boolean,
        @JsonName("ready_placements") val placementsReady: Set<String>,
        @JsonName("capping_rules") val activeRuleIds: Set<String>
    ) : AnalyticsEvent3()
    

    /**
     * properties stays a raw Gson JsonObject, so Gson writes it as a JSON tree with no map
     * conversion. lifecyclePayload nests a full Waterfall under lifecycle_payload.
     */
    data class PluginEvent(
        @JsonName("name") val name: String,
        @JsonName("source") val source: String,
        @JsonName("sub_event") val subEvent: String,
        @JsonName("properties") val properties: com.google.gson.JsonObject?,
        @JsonName("lifecycle_payload") val lifecyclePayload: Waterfall?,
    ) : AnalyticsEvent3()

    /**
     * customName is written under the key "name". custom and properties may be null, and Gson
     * leaves null fields out of its output unless it is configured to serialize nulls.
     */
    data class AppEvent(
        @JsonName("name") val customName: String,
        @JsonName("properties") val properties: Map<String, Any>?,
        @JsonName("custom") val custom: Boolean?,
    ) : AnalyticsEvent3()
}
