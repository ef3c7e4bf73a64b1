package applovin.adapter

/**
 * Holds one RewardedLoaderWrapper, exposed to Java as a plain field.
 */
data class RewardedParams(@JvmField val rewarded: RewardedLoaderWrapper)
