/*
 * Gson-mapped bulk endpoint and token that convert into a ServerConfiguration.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.config.ServerConfiguration
import com.google.gson.annotations.SerializedName

internal class ServerConfigDto(
    @SerializedName("bulk_endpoint")
    private val bulkEndpoint: String?,
    @SerializedName("token")
    private val token: String?,
) {
    fun toServerConfiguration() = ServerConfiguration(
        endpoint = bulkEndpoint ?: "",
        token = token ?: "",
    )
}
