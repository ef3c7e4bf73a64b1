package com.weldedor.android.caldedex.core.internal

/**
 * Cache report configuration.
 */
internal data class CacheReportConfig(
    val phases: List<String>,
    val maxSize: Int?,
    val maxPartnerSize: Int?,
    val partnerFilter: List<String>?,
)
