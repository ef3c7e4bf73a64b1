/*
 * Carries counts of ads added, used, discarded, expired and dropped plus eCPM summary figures,
 * which Gson reads and writes under snake_case keys.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as c_2

/**
 * All properties are private, so only Gson and the generated data-class members read them; eCPM
 * figures are nullable, unlike the counts.
 */
internal data class AdRepoCacheFlowDto(
    @c_2("ads_added") private val adsAdded: Long,
    @c_2("ads_used") private val adsUsed: Long,
    @c_2("ads_discarded_not_ready") private val adsDiscardedNotReady: Long = 0L,
    @c_2("ads_expired") private val adsExpired: Long,
    @c_2("ads_dropped") private val adsDropped: Long,
    @c_2("ecpm_avg") private val ecpmAverage: Double?,
    @c_2("ecpm_max") private val ecpmMax: Double?,
    @c_2("ecpm_min") private val ecpmMin: Double?,
    @c_2("ecpm_lost_avg") private val ecpmLostAverage: Double?,
)
