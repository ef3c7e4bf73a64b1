/*
 * Holds a client-side bid: an optional eCPM plus named parameters of any type.
 */
package com.weldedor.android.caldedex.core.internal

data class ClientBid(
    val ecpm: Float?,
    val params: Map<String, Any>
)
