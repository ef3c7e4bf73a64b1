package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/**
 * An ad a load hands on: its adapter ([getLoadable]) and the load it came from ([getPlacement]).
 * An ad of the ad repository is a promise: [consume] takes its cache's best ad for the show.
 */
internal interface AdController {
    fun getLoadable(): Loadable

    fun getPlacement(): ImpressionInfo

    fun consume(): Loadable = getLoadable()

    val impression: ImpressionInfo get() = getPlacement()

    val loadResult: LoadResult get() = getPlacement().loadResult
}

/** A loaded ad of a waterfall: the adapter that filled, the instance it came from, the waterfall's result and its refresh. */
internal class LoadedAd(
    private val loadable: Loadable,
    val configuration: WaterfallAdapterConfiguration,
    val loadInfo: AdapterLoadInfo,
    private val placement: ImpressionInfo,
    val autoRefresh: AutoRefresh = AutoRefresh.Off,
) : AdController {
    override fun getLoadable(): Loadable = loadable

    override fun getPlacement(): ImpressionInfo = placement
}
