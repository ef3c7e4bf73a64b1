package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/**
 * One ad of the ad repository's cache: the loaded ad ([loadable], [placement]) and what describes it
 * in the cache ([instance]). It is marked consumed once a promise took it for a show.
 */
internal class AdCacheService(val instance: AdInstance, ad: AdController) {
    @JvmField
    val loadable: Loadable = ad.getLoadable()

    @JvmField
    val placement: ImpressionInfo = ad.getPlacement()

    @Volatile
    var isConsumed: Boolean = false
        private set

    fun markConsumed() {
        isConsumed = true
    }

    /** Readies the ad for its show: it is taken from the cache's count. */
    fun prepare() = markConsumed()

    /** A cached ad as the cache orders it: the load's request id, its placement's load, its eCPM and the placement it was loaded for. */
    data class AdInstance(val requestId: String, val placement: ImpressionInfo, val ecpm: Float, val key: String) {
        /** The network whose instance loaded the ad. */
        val partner: String get() = placement.loadResult.successResultOrNull()?.information?.name.orEmpty()
    }
}
