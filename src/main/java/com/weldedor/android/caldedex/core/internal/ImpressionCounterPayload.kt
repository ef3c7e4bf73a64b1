/*
 * Gson writes these fields under the short keys opp, pal, ot and counter, and only opportunity and
 * palette may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

class ImpressionCounterPayload(
    @SerializedName("opp") private val opportunity: AdStatsDto?,
    @SerializedName("pal") private val palette: Long?,
    @SerializedName("ot") private val offsetTime: Long,
    @SerializedName("counter") private val impressionCounter: Int
)
