package com.weldedor.android.caldedex.core.internal

/** Where [WaterfallCircuitBreaker] finds a waterfall when its cache has none: the CDN fallback. */
internal interface CdnWaterfallProvider {
    suspend fun getFallbackWaterfall(waterfallId: String): CdnFallbackEntry?
}
