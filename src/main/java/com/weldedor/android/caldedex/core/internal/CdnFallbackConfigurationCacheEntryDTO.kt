package com.weldedor.android.caldedex.core.internal

/**
 * Every field is nullable, so readers must handle an absent configuration, timestamp or TTL.
 */
internal data class CdnFallbackConfigurationCacheEntryDTO(
    @u5.c_2("configuration")
    val configuration: Map<String, CdnFallbackEntry>?,
    @u5.c_2("saved_at")
    val savedAt: Long?,
    @u5.c_2("ttl_seconds")
    val ttlSeconds: Long?,
)
