/*
 * Declares network data operations: listing networks, fetching waterfall and per-network data,
 * recording per-network times, and removing one network or clearing all cached data.
 */
package com.weldedor.android.caldedex.core.internal

internal interface NetworkRepository2 {
    fun getNetworks(): List<String>

    suspend fun fetchWaterfall(
        statsWaterfallResult: StatsWaterfallResult
    )

    suspend fun fetchNetworkData(network: String): HashMap<String, Any>?

    fun saveNetworkTime(network: String, currentTime: Long)

    fun updateNetworkTime(network: String, timeOfOpportunity: Long)

    fun removeNetwork(network: String)

    fun clearCache()
}
