/*
 * Immutable record of one ad impression: ecpm and revenue as Float, network and placement strings,
 * with sub-network, creative id and ad space nullable.
 */
package com.drabenex.caldedex.core.domain.plugin.entities

/**
 * Data structure for analytics impressions.
 */
public data class AnalyticsImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val mediation: String,
    val adNetwork: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val adSpace: String?,
    val placementId: String,
    val id: String,
    val adType: String,
) {
    public companion object
}
