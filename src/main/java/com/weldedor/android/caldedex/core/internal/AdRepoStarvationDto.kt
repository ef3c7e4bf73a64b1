/*
 * Holds ad-repository starvation statistics as a Gson-mapped record under snake_case JSON keys.
 * Every property is private, so values are reachable only through Gson reflection and the
 * generated equals, hashCode and toString.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoStarvationDto(
    @SerializedName("time_to_first_ad") private val timeToFirstAdMillis: Long?,
    @SerializedName("empty_episodes") private val emptyEpisodes: Long,
    @SerializedName("empty_time_total") private val emptyTimeTotalMillis: Long,
    @SerializedName("empty_time_max") private val emptyTimeMaxMillis: Long?,
    @SerializedName("empty_time_idle") private val emptyTimeIdleMillis: Long
)
