/*
 * Pairs optional event sampling settings with required batch settings.
 */
package com.weldedor.android.caldedex.core.internal

internal data class EventsConfig(
    val sampling: EventsSampling?,
    val batch: BatchConfig
)
