package com.weldedor.android.caldedex.core.internal

/**
 * A mediation network, known by its key.
 */
data class AdNetwork(@JvmField val key: String) {
    /** A network's id and name are its key. */
    val id: String get() = key
    val name: String get() = key

    companion object {
        /** The networks the SDK knows: its own and those the init answer's name mappings name. */
        val networks: List<AdNetwork>
            get() = listOf(X3M) + MediationNetworkMappings.mappings.keys.filter { it != X3M.key }.map { AdNetwork(it) }

        /** The network a waterfall instance's med_key names; one without it is the SDK's own. */
        fun fromString(key: Any?): AdNetwork = key?.toString()?.let { AdNetwork(it) } ?: X3M

        /** A network by its name, which is its key. */
        fun fromName(name: String): AdNetwork = AdNetwork(name)

        /** The SDK's own network. */
        @JvmField
        val X3M = AdNetwork("x3m")
    }
}
