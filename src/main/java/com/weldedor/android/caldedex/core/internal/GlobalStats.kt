package com.weldedor.android.caldedex.core.internal

/**
 * The lifetime stats sent with a request; the source tells whether the request is an SDK event.
 */
internal class GlobalStats(val metrics: LifetimeStatsReport) {
    enum class Source { SDK_EVENT, APP_EVENT }
}
