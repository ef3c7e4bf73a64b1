/*
 * Groups toggle names, logger configuration, optional segmentation session settings, an optional
 * placement set and the plugin list.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration

internal data class Settings(
    val toggles: Set<String>,
    val loggersConfiguration: LoggersConfiguration,
    val segmentationSessionConfiguration: SegmentationSessionConfiguration?,
    val placements: Set<String>?,
    val plugins: List<Plugin>
)
