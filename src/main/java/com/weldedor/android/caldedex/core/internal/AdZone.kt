package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/**
 * The ad repository's answer for a native size: a promise bound to the size's cache that takes the
 * cache's best ad when consumed and hands it to [onShowAd] to be readied.
 */
internal class AdZone(
    private val cacheSource: PromiseCache,
    value: AdCacheService.AdInstance,
    private val onShowAd: (AdCacheService) -> Unit,
) : AdController {
    private var loadable: Loadable = EmptyLoadable()
    private var placement: ImpressionInfo = value.placement

    override fun getLoadable(): Loadable = loadable

    override fun getPlacement(): ImpressionInfo = placement

    override fun consume(): Loadable {
        cacheSource.poll()?.let { ad ->
            loadable = ad.loadable
            placement = ad.placement
            onShowAd(ad)
        }
        return loadable
    }
}
