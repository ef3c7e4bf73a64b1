/*
 * Describes a metric by its id, time window and optional matcher.
 */
package com.weldedor.android.caldedex.core.internal

internal data class Metric(
    val id: MetricId,
    val window: TimeWindow,
    val matcher: MetricMatcher?,
)
