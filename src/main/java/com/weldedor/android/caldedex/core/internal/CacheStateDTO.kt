package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Cache state: its size and the cached instances.
 */
internal data class CacheStateDTO(
    @SerializedName("s") val size: Int,
    @SerializedName("i") val instances: List<CacheInstance>,
)
