package com.weldedor.android.caldedex.core.internal

/**
 * Holds the parameters of a server bid.
 */
internal data class ServerBid(
    val params: Map<String, Any?>
)
