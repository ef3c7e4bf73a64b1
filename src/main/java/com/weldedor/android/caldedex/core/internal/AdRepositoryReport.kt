package com.weldedor.android.caldedex.core.internal

/**
 * cacheStatus is keyed by String; uptimeMillis may be null.
 */
data class AdRepositoryReport(val cacheStatus: Map<String, AdTypeStatusEnvelope>, val uptimeMillis: Long?)
