package com.weldedor.android.caldedex.core.internal

/** The stats window the init answer sets: the hours of history kept and their maximum. */
internal data class SessionStats(
    val historyHours: Int,
    val maxHistoryHours: Int,
)
