/*
 * Holds one immutable reading of app heap, native heap and system RAM figures in megabytes, with
 * the system's low-memory flags, memory class hints and a device RAM tier label.
 */
package com.weldedor.android.caldedex.core.internal

internal data class MemorySnapshot(
    // App heap (Java)
    val appHeapMaxMb: Long,
    val appHeapAllocatedMb: Long,
    val appHeapUsedMb: Long,
    val appHeapUsedPercent: Double,

    // Native heap
    val nativeHeapSizeMb: Long,
    val nativeHeapAllocatedMb: Long,

    // System RAM
    val sysTotalRamMb: Long,
    val sysAvailRamMb: Long,
    val sysAvailRamPercent: Double,
    val sysThresholdMb: Long,

    // System-provided flags & class hints
    val sysIsLowMemory: Boolean,
    val sysIsLowRamDevice: Boolean,
    val sysMemoryClassMb: Int,
    val sysLargeMemoryClassMb: Int,

    // Device RAM tier
    val deviceRamTier: String,
) {
    companion object {
        /**
         * Sentinel for a failed or absent reading: every numeric field is -1, both flags are false
         * and the tier is "unknown", so a negative number marks a figure that was not read.
         */
        val UNKNOWN = MemorySnapshot(
            appHeapMaxMb = -1, appHeapAllocatedMb = -1, appHeapUsedMb = -1, appHeapUsedPercent = -1.0,
            nativeHeapSizeMb = -1, nativeHeapAllocatedMb = -1,
            sysTotalRamMb = -1, sysAvailRamMb = -1, sysAvailRamPercent = -1.0, sysThresholdMb = -1,
            sysIsLowMemory = false, sysIsLowRamDevice = false,
            sysMemoryClassMb = -1, sysLargeMemoryClassMb = -1,
            deviceRamTier = "unknown",
        )
    }
}
