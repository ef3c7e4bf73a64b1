package com.weldedor.android.caldedex.core.internal

/**
 * A mediation network, known by its key.
 */
data class AdNetwork(@JvmField val key: String) {
    companion object {
        /** The SDK's own network. */
        @JvmField
        val X3M = AdNetwork("x3m")
    }
}
