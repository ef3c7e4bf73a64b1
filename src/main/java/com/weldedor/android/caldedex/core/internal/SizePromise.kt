package com.weldedor.android.caldedex.core.internal

/**
 * The ad repository's answer for a fullscreen format: a promise bound to the format's cache that
 * takes the cache's best ad when consumed, as [BannerPromise] does.
 */
internal class SizePromise(cacheSource: PromiseCache, value: AdCacheService.AdInstance) :
    AdController by BannerPromise(cacheSource, value.placement)
