package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The answer to caldedex/waterfall and caldedex/waterfall/next: the waterfall's id and its instances, in load order. */
internal data class CdnFallbackEntry(
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("instances") val instances: List<WaterfallAdapterConfigurationDTO>,
)
