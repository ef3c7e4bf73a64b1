/*
 * Gson record of a bid impression under short JSON keys, where cls and vt may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The fields are private with no accessors, so their values are reached only through
 * serialization.
 */
internal class BidImpressionDto(
    @SerializedName("imp") private val impressions: Int,
    @SerializedName("cpm") private val cpm: Double,
    @SerializedName("cls") private val classification: Int?,
    @SerializedName("vt") private val viewTime: Long?
)
