package com.weldedor.android.caldedex.core.internal

/**
 * When queued events are sent: on a trigger event, at maxSize events or after maxIdle ms.
 */
data class BatchConfig(
    val triggers: List<AdEvent2>,
    val maxSize: Int,
    val maxIdle: Long,
    val ignoreBanTriggers: Boolean,
)
