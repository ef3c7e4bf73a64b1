/*
 * Holds the outcome of one adapter load. Success carries the latency, the loaded adapter, its load
 * info, the request and the network mapping. Failure carries the latency, the error and the
 * request.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.Duration

sealed class LoadResult2 {
    data class Success(
        val latency: Duration,
        val adapter: Loadable,
        val adapterLoadInfo: AdapterLoadInfo,
        val resolutionInfo: AdapterRequest,
        val mapping: MediationNetworkMapping
    ) : LoadResult2() {
        /**
         * Builds AdResult.Success from the request's instance information and the load info. The
         * configured ecpm and the adapter name are passed to applyReportedEcpm.
         */
        fun toLoadResult(): AdResult.Success = AdResult.Success(
            information = resolutionInfo.instanceInformation(),
            latency = latency,
            subNetwork = adapterLoadInfo.subNetwork,
            creativeId = adapterLoadInfo.creativeId,
            ecpm = applyReportedEcpm(adapterLoadInfo, resolutionInfo.config.ecpm, resolutionInfo.config.adapterName),
            mappedSubNetwork = mapping
        )
    }

    data class Failure(
        val latency: Duration,
        val adapterLoadError: AdapterLoadError,
        val resolutionInfo: AdapterRequest
    ) : LoadResult2()
}
