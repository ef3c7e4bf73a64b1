package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration

/** Keeps the CDN fallback configuration: the waterfalls by id, when they were saved and how long they stay valid. */
internal interface CdnFallbackCache {
    suspend fun get(): CdnFallbackConfiguration?
    suspend fun save(cache: CdnFallbackConfiguration)
}

internal data class CdnFallbackConfiguration(
    val configuration: Map<String, CdnFallbackEntry>,
    val savedAt: Long,
    val ttl: Duration,
)

/** The configuration as the DataStore keeps it. */
internal typealias CdnFallbackConfigCacheEntry = CdnFallbackConfigurationCacheEntryDTO

/** The exception's class and message after the prefix in [builder]. */
internal fun exceptionDetails(e: Exception, builder: StringBuilder): String =
    builder.append(e.javaClass.simpleName).append(": ").append(e.message).toString()
