/*
 * Orders cacheable configurations by instance value, falling back to adapter id so that equal
 * values still sort in a fixed order.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CacheableConfiguration(
    val resolutionInfo: AdapterRequest,
    val instanceValue: InstanceValue,
) : Comparable<CacheableConfiguration> {
    override fun compareTo(other: CacheableConfiguration): Int {
        val value = instanceValue.compareTo(other.instanceValue)

        return if (value != 0) {
            value
        } else {
            resolutionInfo.adapter.id.compareTo(other.resolutionInfo.adapter.id)
        }
    }
}
