package com.weldedor.android.caldedex.core.internal

/** A stored result as the CPM queries read it: the network, its CPM and the session counter. */
internal data class WaterfallNetworkEntity(
    val network: String,
    val ecpm: Float,
    val sessionCounter: Long,
)
