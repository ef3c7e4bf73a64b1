/*
 * Initializes every partner marked for early init in parallel, each as its own async task in the
 * caller's scope, and gathers the results into one mediation result. The results keep the order of
 * the partner list. Each task is bounded by the config's init timeout, so a slow partner yields a
 * timeout error for itself instead of holding up the whole job.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class InitializeNetworksJob(
    private val config: InitResponse,
    private val initializer: Initialize
) {
    public suspend fun create(scope: CoroutineScope): MediationResult {
        CaldeDexLogger.info(Category.initTag) { preInitMessage(config) }
        return MediationResult(
            config.partners.filter { it.earlyInit }.map { partnerConfig ->
                scope.async {
                    // initTimeout is in milliseconds. For example, with 3000 an adapter still
                    // initializing after 3 s is cancelled, and InitTimeout is reported for that
                    // partner.
                    withTimeoutOrNull(config.initTimeout.toDuration(DurationUnit.MILLISECONDS)) {
                        initializer.initializeAdapter(partnerConfig, initializer.contextProvider.get())
                    } ?: NetworkInitResult.create(
                        partnerConfig.name, AdapterLoadError.InitTimeout.error())
                }
            }.awaitAll())
    }

    private fun preInitMessage(config: InitResponse) = "Pre-initializing networks parallel: ${config.partners.size} networks."
}
