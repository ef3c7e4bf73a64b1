package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as c_2

internal data class StatsDTO(
    @c_2("history_hours") private val historyHours: Int,
    @c_2("max_history_hours") private val maxHistoryHours: Int,
) {
    /**
     * Copies both hour values unchanged into the SessionStats entity.
     */
    fun toEntity() = SessionStats(
        historyHours = historyHours,
        maxHistoryHours = maxHistoryHours,
    )
}
