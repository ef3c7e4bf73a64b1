package com.weldedor.android.caldedex.core.internal

/** Times a request to the ad repository, from [start] until [record] with the cache that served it. */
interface RequestTimer {
    fun start()

    fun record(cacheType: AdCacheType)
}

/** The timer of a handler that keeps no metrics. */
object NoOpRequestTimer : RequestTimer {
    override fun start() {}

    override fun record(cacheType: AdCacheType) {}
}
