/*
 * Holds one cache entry's id, partner, ecpm and priority; only this module can construct it.
 */
package com.weldedor.android.caldedex.core.internal

data class CacheInfo internal constructor(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
)
