package com.weldedor.android.caldedex.core.internal

/**
 * How many loaded instances one cache type keeps.
 */
data class InstanceCachingServiceConfig(val capacity: Int)
