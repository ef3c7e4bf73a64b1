/*
 * Stands in as an ad quality service that does nothing: versions are empty, initialization
 * succeeds and each call to monitor returns a new EmptyAdQualityAdMonitor.
 * AdQualityServiceProvider uses it as its starting value, so callers can initialize and monitor
 * without checking whether a real service was set.
 */
package com.drabenex.caldedex.core.domain.adquality.infrastructure.service

import android.content.Context
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.caldedex.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.caldedex.core.internal.EmptyAdQualityAdMonitor

class EmptyAdQualityService : AdQualityService {
    override val sdkVersion: String = ""
    override val adapterVersion: String = ""
    override suspend fun initialize(context: Context, configuration: AdQualityServiceConfiguration): Either<AdapterLoadError, Unit> {
        // Never fails, whatever the context or configuration.
        return Unit.success()
    }

    override fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor {
        return EmptyAdQualityAdMonitor()
    }
}
