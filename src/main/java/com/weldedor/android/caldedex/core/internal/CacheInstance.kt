/*
 * Immutable value that pairs a cached entry's identity with its pricing and ordering.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CacheInstance(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int,
)
