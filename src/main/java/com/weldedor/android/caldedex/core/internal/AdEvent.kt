package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property leaves its annotated key string unchanged.
 */
internal class AdEvent(
    @field:SerializedName("type")
    private val type: String,
    @field:SerializedName("lifecycle_id")
    private val lifecycleId: String,
    @field:SerializedName("waterfall_id")
    private val waterfallId: String,
    @field:SerializedName("placement_id")
    private val placementId: String,
)

/** The origin of a waterfall instance: the ad event it was loaded for. */
internal typealias EventOrigin = AdEvent
