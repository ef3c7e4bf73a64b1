package com.weldedor.android.caldedex.core.internal

/**
 * Cache state: its size and the cached instances.
 */
data class CacheStateDTO(
    @u5.c_2("s") val size: Int,
    @u5.c_2("i") val instances: List<CacheInstance>,
)
