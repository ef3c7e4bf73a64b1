package com.weldedor.android.caldedex.core.internal

/**
 * Only opportunity and palette may be null; offset time and counter are always set.
 */
class ImpressionCounterPayload(
    @u5.c_2("opp") private val opportunity: AdStatsDto?,
    @u5.c_2("pal") private val palette: Long?,
    @u5.c_2("ot") private val offsetTime: Long,
    @u5.c_2("counter") private val impressionCounter: Int
)
