/*
 * Maps a Gson-read name and network map into MediationNetworkMapping, passing both through
 * unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class NetworkConfigDto(
    @SerializedName("name") private val name: String,
    @SerializedName("networks") private val networks: Map<String, String>
) {
    fun toModel() = MediationNetworkMapping(
        name = name,
        networks = networks
    )
}
