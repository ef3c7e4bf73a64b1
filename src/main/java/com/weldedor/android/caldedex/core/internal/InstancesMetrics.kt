/*
 * Holds the metrics of several instances as one immutable list value.
 */
package com.weldedor.android.caldedex.core.internal

internal data class InstancesMetrics(val instances: List<InstanceMetrics>)
