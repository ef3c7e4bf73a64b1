/*
 * Gson-mapped cache entry for a CDN fallback configuration with its save time and time to live;
 * every field is nullable, so a missing JSON key arrives as null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class CdnFallbackConfigurationCacheEntryDTO(
    @SerializedName("configuration")
    val configuration: Map<String, CdnFallbackEntry>?,
    @SerializedName("saved_at")
    val savedAt: Long?,
    @SerializedName("ttl_seconds")
    val ttlSeconds: Long?,
)
