package com.drabenex.caldedex.core.domain.adquality.domain.service

import android.content.Context
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/**
 * Reached through AdQualityServiceProvider.service, with EmptyAdQualityService as the default. A
 * failed initialize is reported as the AdapterLoadError side of the Either. The empty default
 * always returns success and reports empty version strings.
 */
interface AdQualityService {
    /**
     * Returns the version of the SDK
     */
    val sdkVersion: String

    /**
     * Returns the version of the adapter
     */
    val adapterVersion: String

    /**
     * Initializes the service using the provided context and configuration.
     *
     * @param context The context used for initialization.
     * @param configuration The configuration for the service.
     * @return An Either containing either an error or Unit on success.
     */
    suspend fun initialize(
        context: Context,
        configuration: AdQualityServiceConfiguration
    ): Either<AdapterLoadError, Unit>

    /**
     * Creates a monitor for tracking the quality of ads.
     *
     * @param info The ad information to be monitored.
     * @return An AdQualityAdMonitor instance.
     */
    fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor
}
