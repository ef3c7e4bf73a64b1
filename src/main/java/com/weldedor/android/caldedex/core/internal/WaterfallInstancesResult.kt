/*
 * Bundles a waterfall's per-instance results with the winning instance, its request and its
 * adapter result.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<AdResult?>,
    val instanceSuccess: AdResult.Success?,
    val instanceSuccessResolutionInfo: AdapterRequest?,
    val successAdapterResult: LoadResult2.Success?
) {
    /**
     * Returns null when there is no successful adapter result.
     */
    fun getLoadable(): Loadable? = successAdapterResult?.adapter
}
