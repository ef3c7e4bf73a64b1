package com.weldedor.android.caldedex.core.internal

/** A server bid's request: the partner that bids, as the init answer names it. */
internal typealias XMAdapterRequest = NetworkEntry
