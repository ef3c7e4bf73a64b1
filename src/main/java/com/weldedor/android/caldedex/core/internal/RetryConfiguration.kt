package com.weldedor.android.caldedex.core.internal

/** The ad load retry backoff that the init answer sets. */
internal data class RetryConfiguration(
    val initialDelay: Int,
    val multiplier: Float,
    val maxDelay: Int,
)
