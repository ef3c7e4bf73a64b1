package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal interface AdStorage {
    suspend fun findBidByKey(bidId: String): BidEntry?
    suspend fun loadAllBids(): List<BidEntry>
    suspend fun saveBid(bid: BidEntry)
    suspend fun saveFloorPrice(bid: BidEntry, adType: AdType, floorPrice: Float)
    suspend fun saveTimeWindow(from: Long, to: Long)
    suspend fun saveTimeout(bid: BidEntry, adType: AdType, timeout: Long)
    /**
     * Unlike the other members this is not suspending, and its Unit? result may be null.
     */
    fun removeBid(bid: BidEntry): Unit?
}
