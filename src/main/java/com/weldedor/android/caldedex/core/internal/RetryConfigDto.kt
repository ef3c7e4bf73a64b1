package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The JSON form of [CacheWindow] in the ad repository's status. */
internal data class RetryConfigDto(
    @SerializedName("window") val windowMillis: Long,
    @SerializedName("min") val minSize: Int,
    @SerializedName("max") val maxSize: Int,
)
