package com.weldedor.android.caldedex.core.internal

/** The waterfalls answered, kept per placement ([WaterfallCache]). */
internal interface WaterfallCacheRepository {
    fun getResponse(placement: PlacementCacheKey): CdnFallbackEntry?
    fun putResponse(placement: PlacementCacheKey, response: CdnFallbackEntry)
}

/** How long a placement's waterfall is kept (ms; none: not kept), and dropping them all. */
internal interface WaterfallCacheSettings {
    fun setTtl(placement: PlacementCacheKey, ttl: Long?)
    fun clear()
}

/** The caches' clock. */
typealias TimeProvider = Clock2

typealias DefaultTimeProvider = SystemTimeProvider
