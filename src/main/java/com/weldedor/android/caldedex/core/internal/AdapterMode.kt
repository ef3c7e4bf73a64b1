package com.weldedor.android.caldedex.core.internal

/**
 * How a partner or waterfall instance takes part in the auction; the server sends the name.
 */
enum class AdapterMode {
    MEDIATION,
    COMPLETE_WATERFALL,
    SERVER_BIDDING,
    CLIENT_BIDDING,
    CLIENT_AGGREGATOR;

    companion object {
        val adapterModes = entries
    }
}
