package com.weldedor.android.caldedex.core.internal

/** The retries of a format's ad repository: how often they ran, the time waited and their resets. */
internal data class RetryPayload(
    val activations: Long,
    val waitTotal: Long,
    val waitWhileEmpty: Long,
    val delayMax: Long?,
    val resets: Long,
)
