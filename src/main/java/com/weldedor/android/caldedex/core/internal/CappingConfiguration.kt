package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration

/**
 * The init answer's capping section: the rules, how often the capped rules are worked out again,
 * and how the shown impressions are kept.
 */
internal data class CappingConfiguration(
    val rules: List<CappingRule>,
    val snapshotInterval: Duration,
    val flowSettings: DetectorConfig,
)
