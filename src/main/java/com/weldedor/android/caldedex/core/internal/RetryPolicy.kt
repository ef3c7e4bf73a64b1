package com.weldedor.android.caldedex.core.internal

/**
 * Retries of a cache fill: the first after initialDelayMillis, each next one base times later, at
 * most limit times.
 */
data class RetryPolicy(
    val initialDelayMillis: Long,
    val limit: Int,
    val base: Int,
)
