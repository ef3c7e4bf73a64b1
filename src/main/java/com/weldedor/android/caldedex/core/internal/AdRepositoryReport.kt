/*
 * Pairs a map of cache statistics keyed by string with a nullable uptime in milliseconds.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdRepositoryReport(val cacheStatus: Map<String, CacheStats>, val uptimeMillis: Long?)
