package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

/**
 * A log line of ad repository metrics.
 */
data class AdRepoMetricsLogLine(
    val category: Category,
    val level: LogLevel2,
    val message: String,
)
