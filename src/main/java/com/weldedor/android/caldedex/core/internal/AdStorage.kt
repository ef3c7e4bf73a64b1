/*
 * Declares suspending storage operations for session bids (lookup by key, full reports, floor
 * prices, timeouts, time windows) plus one non-suspending bid removal.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal interface AdStorage {
    suspend fun findBidByKey(bidId: String): SessionReport?
    suspend fun loadAllBids(): SessionReport?
    suspend fun saveBid(bid: SessionBid)
    suspend fun saveFloorPrice(bid: SessionBid, adType: AdType, floorPrice: Float)
    suspend fun saveTimeWindow(from: Long, to: Long): SessionReport?
    suspend fun saveTimeout(bid: SessionBid, adType: AdType, timeout: Long)
    fun removeBid(bid: SessionBid): Unit?
}
