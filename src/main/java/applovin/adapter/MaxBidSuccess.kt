package applovin.adapter

/**
 * Winning bid data; creativeId may be null, so callers must handle that.
 */
data class MaxBidSuccess(
    val ecpm: Float,
    val networkName: String,
    val creativeId: String?
)
