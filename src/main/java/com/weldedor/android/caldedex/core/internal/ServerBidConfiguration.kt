package com.weldedor.android.caldedex.core.internal

/** Server-side bid input. */
data class ServerBidConfiguration(val bidderId: String, val bidderName: String)
