/*
 * Describes a loaded ad by its eCPM, its network and, if it has one, its creative id.
 */
package applovin.adapter

/**
 * Being a data class, two instances are equal when all three fields match.
 */
data class LoadedAd(
    @JvmField val ecpm: Float,
    @JvmField val networkName: String,
    @JvmField val creativeId: String?
)
