package com.weldedor.android.caldedex.core.internal

/**
 * The fields are private with no accessors. Classification and view time are optional.
 */
internal class BidImpressionDto(
    @u5.c_2("imp") private val impressions: Int,
    @u5.c_2("cpm") private val cpm: Double,
    @u5.c_2("cls") private val classification: Int?,
    @u5.c_2("vt") private val viewTime: Long?
)
