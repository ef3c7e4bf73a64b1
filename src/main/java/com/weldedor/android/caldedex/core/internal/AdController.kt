package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/** A loaded ad of a waterfall: the adapter that filled, the instance it came from and the waterfall's result. */
internal class AdController(
    private val loadable: Loadable,
    val configuration: WaterfallAdapterConfiguration,
    val loadInfo: AdapterLoadInfo,
    val impression: ImpressionInfo,
) {
    fun getLoadable(): Loadable = loadable

    val loadResult: LoadResult get() = impression.loadResult
}
