/*
 * Immutable snapshot of one ad cache setup, pairing its AdCacheType and size limits with
 * parallelism, placements, a cache count and the cached items.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.adrepository.domain

import com.weldedor.android.caldedex.core.internal.AdCacheType

data class ConfigInfo(
    val type: AdCacheType,
    val minCache: Int,
    val maxCache: Int,
    val parallelism: Int,
    val placements: List<PlacementInfo>,
    val cacheCount: Int,
    val cachedItems: List<CachedItemInfo>,
)
