package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

/** The log category of the behavioral stats. */
internal object BehavioralStatsLogTags {
    val tag = Category("BEHAVIORAL_STATS")
}
