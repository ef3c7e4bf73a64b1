package com.weldedor.android.caldedex.core.internal

/**
 * How much of an ad must be in view: a number of points or a share of its area.
 */
sealed class SessionReportThreshold {
    data class PointsThreshold(val points: Long) : SessionReportThreshold()
    data class PercentThreshold(val percent: Float) : SessionReportThreshold()
}
