package com.weldedor.android.caldedex.core.internal

/**
 * How a network's adapter takes part in a load: in the mediated waterfall, or by bidding on the
 * client or on the server. The server names a mode by its enum name.
 */
enum class AdapterMode {
    MEDIATION,
    COMPLETE_WATERFALL,
    SERVER_BIDDING,
    CLIENT_BIDDING,
    CLIENT_AGGREGATOR;

    companion object {
        val adapterModes: List<AdapterMode> get() = entries
    }
}
