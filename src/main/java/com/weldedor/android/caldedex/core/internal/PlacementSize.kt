package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** A banner placement's size in the waterfall request; fullscreen placements send none. */
internal data class PlacementSize(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)
