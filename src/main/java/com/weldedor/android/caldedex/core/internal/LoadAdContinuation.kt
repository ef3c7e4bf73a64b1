/*
 * Resolves a waterfall for one placement, then queues the result on the service's load lock,
 * wrapped in a FillResultHandler that also holds the service and placement.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties

class LoadAdContinuation(
    private val service: AdRepositoryFillerServiceDefault,
    private val placementId: String,
) {
    suspend operator fun invoke() {
        // Each call builds a fresh default CustomProperties, so this request carries no
        // caller-supplied properties.
        val request = AdRequestDto(
            placementId = placementId,
            customProperties = CustomProperties(),
        )
        service.waterfall.resolve(request).also { result ->
            service.loadLock.loadRequest(
                "",
                FillResultHandler(
                    fillResult = result,
                    fillerService = service,
                    placementId = placementId,
                )
            )
        }
    }
}
