package com.weldedor.android.caldedex.core.internal

/**
 * Renaming a property leaves its annotated key string unchanged.
 */
internal class AdEvent(
    @field:u5.c_2("type")
    private val type: String,
    @field:u5.c_2("lifecycle_id")
    private val lifecycleId: String,
    @field:u5.c_2("waterfall_id")
    private val waterfallId: String,
    @field:u5.c_2("placement_id")
    private val placementId: String,
)
