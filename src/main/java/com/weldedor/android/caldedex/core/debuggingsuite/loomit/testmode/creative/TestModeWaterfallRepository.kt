/*
 * Supplies test mode with a waterfall built in memory instead of one fetched remotely. find and
 * findNext each use only the request's adLifecycle. Each returns a success holding newly built
 * AdSettings with one mediation mapping whose className names LoomitTestModeMediation. That
 * mapping's params merge auto-refresh defaults with the developer test params, using
 * TestLoadParams keys. Because nothing is fetched, no HttpError is ever returned.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.internal.AdapterMode
import com.weldedor.android.caldedex.core.internal.AdLifecycle
import com.weldedor.android.caldedex.core.internal.AdNetwork
import com.weldedor.android.caldedex.core.internal.AdSettings
import com.weldedor.android.caldedex.core.internal.AutoRefresh
import com.weldedor.android.caldedex.core.internal.HttpNextRequest
import com.weldedor.android.caldedex.core.internal.RemoteFetcher
import com.weldedor.android.caldedex.core.internal.WaterfallAdapterConfiguration
import com.weldedor.android.caldedex.core.internal.WaterfallInfo
import com.weldedor.android.caldedex.core.internal.WaterfallRequest

import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds

/**
 * Fulfils the RemoteFetcher contract with no I/O, so results do not depend on connectivity.
 */
internal class TestModeWaterfallRepository : RemoteFetcher {

    /**
     * getTestLoadParams is read on every waterfall build, so the next find or findNext call
     * reflects changed developer settings.
     */
    private val developerSettings = DeveloperSettingsHelper

    // Builds a single-instance waterfall pointing at the Loomit test mode adapter
    private fun createWaterfall(adLifecycle: AdLifecycle): AdSettings {
        // Map plus keeps the right-hand entry on key clashes, so developer test params override
        // these auto refresh defaults. The eCPM is random per call: nextInt(1, 101) gives 1 to
        // 100, so 0.01 to 1.0.
        val mappings: List<WaterfallAdapterConfiguration> =
            listOf(
                WaterfallAdapterConfiguration(
                    adapterId = "loomit_test_mode_instance",
                    adapterName = "LoomitTestModeInstance",
                    className = "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation",
                    mediationKey = AdNetwork.fromName("caldedex_test"),
                    reportSubNetwork = false,
                    enableAutoRefresh = true,
                    params = mapOf(
                        TestLoadParams.KEY_AUTO_REFRESH to "true",
                        TestLoadParams.KEY_REFRESH_TIME to "10000"
                    ) + developerSettings.getTestLoadParams(),
                    ecpm = Random.nextInt(1, 101) / 100.0f,
                    timeout = 30.seconds,
                    confidence = -1,
                    notifyParams = null,
                    mode = AdapterMode.MEDIATION,
                    12,
                    false,
                )
            )
        // The mapping enables auto refresh, but these settings set AutoRefresh.Off. Prebid timeout
        // and expiration are 0, and server_bids holds an empty list.
        val settings = AdSettings(
            context = "loomit_test_mode",
            adLifecycle = adLifecycle,
            mappings = mappings,
            prebidTaskTimeout = 0,
            prebidRequestExpirationDate = 0,
            autoRefresh = AutoRefresh.Off,
            serverSideBidding = mapOf(
                "server_bids" to emptyList()
            ),
            loadingScenario = null,
            initConfigOverrides = false,
            auctionWaterfallInfo = WaterfallInfo(),
            null
        )
        return settings
    }

    /**
     * Each call builds a new waterfall, so the eCPM can differ between two find calls.
     */
    override suspend fun find(request: WaterfallRequest): Either<HttpError, AdSettings> = success(createWaterfall(request.adLifecycle))

    /**
     * A next request gets the same kind of single-mapping waterfall rather than a continuation of
     * the previous one.
     */
    override suspend fun findNext(request: HttpNextRequest): Either<HttpError, AdSettings> = success(createWaterfall(request.adLifecycle))
}
