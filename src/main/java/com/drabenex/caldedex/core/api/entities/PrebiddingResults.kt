package com.drabenex.caldedex.core.api.entities

/**
 * Represents the results of a prebidding process.
 *
 * @property results A list of [PrebidResult] objects representing the results from each bidder.
 */
data class PrebiddingResults(
    val results: List<PrebidResult>
)
