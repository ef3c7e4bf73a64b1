/*
 * Carries counts of passed and failed checks and failed shows under short Gson JSON keys; first
 * and last check times may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

class AdStatsDto(
    @SerializedName("s_checks") private val successfulChecks: Int,
    @SerializedName("f_checks") private val failedChecks: Int,
    @SerializedName("f_shows") private val failedShows: Int,
    @SerializedName("time_ufc") private val timeOfFirstCheck: Long?,
    @SerializedName("time_ulc") private val timeOfLastCheck: Long?,
)
