/*
 * Gson DTO for the instance cache size, read from JSON key "size", which becomes the domain
 * config's capacity.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class InstanceCachingServiceConfigDto(@SerializedName("size") val size: Int) {

    /**
     * Maps to the domain's [InstanceCachingServiceConfig].
     */
    fun toConfig() = InstanceCachingServiceConfig(
        capacity = size
    )
}
