package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration

/**
 * Caps the ad spaces (and ad types) its matcher names once they were shown maxImpressions times
 * within the window. A null set in the matcher matches every value.
 */
internal data class CappingRule(
    val id: String,
    val matcher: MetricMatcher?,
    val window: Duration,
    val maxImpressions: Int,
) {
    fun matches(type: AdType, adSpace: String?): Boolean =
        matcher?.adTypes?.contains(type) != false &&
            matcher?.adSpaces?.let { adSpace != null && adSpace in it } != false
}
