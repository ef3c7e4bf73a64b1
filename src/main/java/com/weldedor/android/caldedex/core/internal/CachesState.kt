/*
 * Pairs optional cache statistics for ads and for instances; either may be null.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CachesState(val adCacheState: CacheStats?, val instanceCacheState: CacheStats?)
