package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The answer to caldedex/waterfall and caldedex/waterfall/next: the waterfall's id, its instances, in load order, and
 * the phase to ask caldedex/waterfall/next for when none of them loads (none: the waterfall ends there).
 */
internal data class CdnFallbackEntry(
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("instances") val instances: List<WaterfallAdapterConfigurationDTO>,
    @SerializedName("next_phase") val nextPhase: PhaseDto? = null,
    /** Our reading: the ms after which a shown ad of the waterfall is refreshed; none: it isn't. */
    @SerializedName("refresh_time") val refreshTime: Long? = null,
)
