/*
 * Converts one Gson-deserialized waterfall adapter entry into the domain
 * WaterfallAdapterConfiguration, turning raw JSON values into typed ones.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration.Companion.milliseconds
import com.google.gson.annotations.SerializedName as c_2

/**
 * Each property reads the JSON key named in its annotation; notify_params, mode and cb are
 * nullable and may be missing from the payload.
 */
internal data class WaterfallAdapterConfigurationDTO(
    @field:c_2("id") private val id: String,
    @field:c_2("name") val name: String,
    @field:c_2("classname") private val classname: String,
    @field:c_2("params") private val params: Map<String, Any>,
    @field:c_2("ecpm") private val ecpm: Float,
    @field:c_2("timeout") private val timeout: Long,
    @field:c_2("confidence") private val confidence: Int,
    @field:c_2("notify_params") private val notifyParams: Map<String, Any>?,
    @field:c_2("mode") val mode: String?,
    @field:c_2("priority") private val priority: Int,
    @field:c_2("cb") private val cacheable: Boolean?,
) {
    /**
     * Flags go through toString().toBoolean(), so a missing key becomes "null" and then false.
     * Cached local params are added after the server params, so they win on duplicate keys. A null
     * or blank mode falls back to MEDIATION, but an unknown name throws. A timeout of 3000 becomes
     * 3 seconds.
     */
    fun toDomain(): WaterfallAdapterConfiguration =
        WaterfallAdapterConfiguration(
            adapterId = id,
            adapterName = name,
            className = classname,
            mediationKey =
                AdNetwork.fromString(
                    params["med_key"],
                ),
            reportSubNetwork =
                params["report_sub_network"].toString().toBoolean(),
            enableAutoRefresh =
                params["enable_autorefresh"].toString().toBoolean(),
            // A bid's instance gets the local params that its bid kept on the device.
            params = params + params["local_params_id"]?.let { BidRequestHandler.localParamsCache[it] }.orEmpty(),
            ecpm = ecpm,
            timeout = timeout.milliseconds,
            confidence = confidence,
            notifyParams = notifyParams,
            mode =
                mode
                    ?.takeIf { it.isNotBlank() }
                    ?.let { mode ->
                        AdapterMode.adapterModes.find { it.name == mode }
                            ?: error("Unknown Mode: $mode")
                    } ?: AdapterMode.MEDIATION,
            priority = priority,
            cacheableFlag = cacheable ?: false,
        )
}
