/*
 * Orders ad instances by priority, highest first, then by eCPM from lowest to highest.
 */
package com.weldedor.android.caldedex.core.internal

@Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
internal data class InstanceValue(
    val ecpm: Float,
    val priority: Int,
) : Comparable<InstanceValue> {
    override fun compareTo(other: InstanceValue): Int {
        // The result is negated, so comparing priority 5 with priority 3 gives -1 and the higher
        // priority sorts first.
        val priorityComparisonResult = -this.priority.compareTo(other.priority)

        return if (priorityComparisonResult != 0) {
            priorityComparisonResult
        } else {
            this.ecpm.compareTo(other.ecpm)
        }
    }
}
