/*
 * Immutable record pairing an instance id with its partner, placement and ecpm.
 */
package com.weldedor.android.caldedex.core.internal

internal data class InstanceMetrics(
    val id: String,
    val partner: String,
    val ecpm: Double,
    val placement: String,
)
