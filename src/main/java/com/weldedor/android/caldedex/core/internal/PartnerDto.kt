/*
 * Holds one partner under the init answer's JSON names and converts it to the domain Partner,
 * turning bid slots and mode into their domain types.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** A mediation partner of the init answer: the network to start, by its adapter class name. */
internal data class PartnerDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("classname") private val classname: String,
    @SerializedName("params") private val params: Map<String, Any>,
    @SerializedName("bid_config") private val bidConfig: Map<String, List<SlotDto>>?,
    @SerializedName("init_timeout") private val initTimeout: Long,
    @SerializedName("early_init") private val earlyInit: Boolean,
    @SerializedName("mode") private val mode: String,
) {
    /**
     * mode is uppercased and then matched by valueOf, so "server_bidding" becomes SERVER_BIDDING,
     * and a name that matches no AdapterMode throws IllegalArgumentException. A null bid_config
     * stays null.
     */
    fun toModel() = Partner(
        id = id,
        name = name,
        className = classname,
        params = params,
        bidConfig = bidConfig?.mapValues { (_, slots) -> slots.map { it.toBidSlot() } },
        initTimeout = initTimeout,
        earlyInit = earlyInit,
        mode = AdapterMode.valueOf(mode.uppercase()),
    )
}
