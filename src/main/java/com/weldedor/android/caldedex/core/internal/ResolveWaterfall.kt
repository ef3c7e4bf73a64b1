package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.handleRequest
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestModeWaterfallRepository
import com.weldedor.android.caldedex.core.domain.context.ActivityProvider
import java.util.UUID
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.coroutineScope
import retrofit2.Response

/**
 * Resolves one placement's waterfall. A disabled app, or a placement the settings don't allow,
 * fails before any request. Otherwise caldedex/waterfall is posted with what the init request
 * sends (app, device, consent, user properties) and the load's custom properties (in test mode
 * the test-mode repository answers instead), and the answer's instances are loaded in order, each through its network (made by class name and
 * started once) within its timeout; the first that loads is the ad. When none loads and the
 * answer names a next phase, caldedex/waterfall/next is posted with the result so far
 * ([FetchNextWaterfall]) and its instances are loaded the same way; none loading is no fill.
 * A request refused by the open circuit is answered by [WaterfallCircuitBreaker]: the
 * placement's last waterfall, or the CDN fallback's.
 */
internal class ResolveWaterfall(
    val placementId: String,
    private val adType: AdType,
    /** The banner's size, for a banner's waterfall. */
    private val bannerSize: com.drabenex.caldedex.core.api.Banner.Size = com.drabenex.caldedex.core.api.Banner.Size.Phone,
) {
    /** The init request's parts of this load, which the next request sends again. */
    lateinit var config: InitializationRequestDTO
    val timeProvider: Clock2 get() = ServiceLocator.systemTimeProvider.value

    /** [FetchNextWaterfall] builds, sends and times the next request through this resolver. */
    val requestBuilder get() = this
    val remoteFetcher get() = this
    val metrics get() = this

    suspend fun resolve(customProperties: CustomProperties): Either<FailureReason, AdController> {
        if (CaldeDexToggles.isAppDisabled()) return FailureReason.AppDisabled.error()
        if (CaldeDexToggles.isUseSettingsPlacementsEnabled() && !ServiceLocator.placementFilter.isAllowed(placementId)) {
            return FailureReason.PlacementDisabled.error()
        }
        val lifecycleId = UUID.randomUUID().toString()
        var request: WaterfallRequestDTO? = null
        var waterfall: CdnFallbackEntry? = null
        var waterfallId: String
        var instances: List<WaterfallAdapterConfiguration>
        var autoRefresh: AutoRefresh = AutoRefresh.Off
        if (DeveloperSettingsHelper.testModeEnabled) {
            val settings = when (val answer = testModeWaterfall(lifecycleId, customProperties)) {
                is Either.Error -> return FailureReason.RequestError(answer.error).error()
                is Either.Success -> answer.value
            }
            waterfallId = settings.waterfallId ?: settings.context
            autoRefresh = settings.autoRefresh
            instances = settings.mappings
        } else {
            // A placement's waterfall is asked again only once the one kept for it, while it has a ttl, is stale.
            val cacheKey = PlacementCacheKey(placementId, adType.value)
            waterfall = ServiceLocator.waterfallCache.getResponse(cacheKey)
                ?: when (val answer = post("caldedex/waterfall", first = true) {
                    // The init request's parts are read within the request, so their failure is a failed request.
                    fetchWaterfall(request(lifecycleId, customProperties, collectBids()).also { request = it }, placementId, adType.value)
                }) {
                    is Either.Error -> return FailureReason.RequestError(answer.error).error()
                    is Either.Success -> answer.value.also { ServiceLocator.waterfallCache.putResponse(cacheKey, it) }
                }
            waterfallId = waterfall.waterfallId
            instances = waterfall.instances.map { it.toDomain() }
        }
        val results = mutableListOf<InstanceResult>()
        while (true) {
            val first = results.size
            instances.mapTo(results) { InstanceResult.Unused(it.information()) }
            instances.forEachIndexed { index, instance ->
                val start = System.currentTimeMillis()
                val loaded = load(instance)
                val latency = (System.currentTimeMillis() - start).milliseconds
                when (loaded) {
                    is Either.Error ->
                        results[first + index] = InstanceResult.Failure(instance.information(), latency, AdapterLoadErrorMapper.map(loaded.error))
                    is Either.Success -> {
                        val info = loaded.value.second
                        results[first + index] = InstanceResult.Success(
                            instance.information(), latency, info.subNetwork, info.creativeId, applyReportedEcpm(info, instance.ecpm, instance.adapterName),
                            instance.mediationKey.key, instance.adapterName,
                        )
                        val impression = ImpressionInfo(lifecycleId, LoadResult(waterfallId, results, lifecycleId, emptyMap()))
                        val refresh = waterfall?.refreshTime?.let { AutoRefresh.Enabled(it) } ?: autoRefresh
                        return LoadedAd(loaded.value.first, instance, info, impression, refresh).success()
                    }
                }
            }
            val phase = waterfall?.nextPhase?.toPhase() ?: break
            val result = LoadResult(waterfallId, results.toList(), lifecycleId, emptyMap())
            val firstRequest = request ?: request(lifecycleId, customProperties, collectBids())
            waterfall = when (val next = FetchNextWaterfall(this, firstRequest, customProperties.all, result, phase)()) {
                is Either.Error -> break
                is Either.Success -> next.value
            }
            waterfallId = waterfall.waterfallId
            instances = waterfall.instances.map { it.toDomain() }
        }
        return FailureReason.NoFill(ImpressionInfo(lifecycleId, LoadResult(waterfallId, results, lifecycleId, emptyMap()))).error()
    }

    /** The test-mode repository's waterfall, while test-mode ads are on (TestModeConfigActivity). */
    private suspend fun testModeWaterfall(lifecycleId: String, customProperties: CustomProperties): Either<HttpError, AdSettings> {
        val init = ServiceLocator.initializer.value.consentStateFactory.createConsentState()
        return testModeRepository.find(waterfallRequest(init, lifecycleId, customProperties))
    }

    private fun waterfallRequest(init: InitializationRequest, lifecycleId: String, customProperties: CustomProperties) = WaterfallRequest(
        init.sessionId, init.test, init.verbose, adType, placementId, lifecycleId, AdLifecycle(lifecycleId, 1, Clock(), null),
        customProperties, PrebiddingResults(emptyList()), emptyMap(), null, init.appDetails, init.device, init.userProperties,
        init.appStatus, init.consent, init.globalStatsReport, null, null, null, init.debugging,
    )

    /** The next request: the waterfall's result so far and the phase its answer named, with this load's first request. */
    fun build(result: LoadResult, phase: Phase, request: WaterfallRequestDTO, init: InitializationRequestDTO, parameters: Map<String, Any?>) =
        WaterfallResultRequestDTO(
            init.sessionId, init.app, init.sdk, placementId, result.lifecycleId, result.waterfallId, init.test, init.verbose,
            result.instances.mapNotNull { it.toWaterfallInstance() }, null, parameters.filterValues { it != null }.mapValues { it.value!! },
            init.userProperties, adType.value, init.device, emptyMap(), emptyMap(), emptyList(), "", "waterfall",
            init.consentInformation, request.lifecycleScopeDto, init.lifeTimeScopeDto, PhaseDto(phase.name), null, null, null, null,
            init.behavioralStatsReportTimeSeries, init.lastSessionsReport, init.userContext,
        )

    suspend fun findNext(request: WaterfallResultRequestDTO): Either<HttpError, CdnFallbackEntry> =
        post("caldedex/waterfall/next") { fetchNextWaterfall(request, placementId, adType.value) }

    fun trackLatency(placementId: String, elapsed: Long) {
        CaldeDexLogger.debug(Category.waterfall) { "($placementId) caldedex/waterfall/next answered in $elapsed ms" }
    }

    /**
     * Posts a waterfall request. The first waterfall of a load that the server answers is kept as
     * the placement's last; a first request that the open circuit refuses (995) gets the circuit
     * breaker's waterfall when it has one.
     */
    private suspend fun post(path: String, first: Boolean = false, call: suspend WaterfallApi.() -> Response<CdnFallbackEntry>): Either<HttpError, CdnFallbackEntry> {
        var code = 0
        val answer = handleRequest(path) {
            val response = ServiceLocator.retrofit.value.create(WaterfallApi::class.java).call()
            code = response.code()
            response.body().takeIf { response.isSuccessful } ?: throw IllegalStateException("HTTP ${response.code()}")
        }
        when {
            !first -> Unit
            answer is Either.Success -> ServiceLocator.waterfallSessions.value.saveSession(placementId, answer.value)
            code == CIRCUIT_OPEN -> ServiceLocator.waterfallCircuitBreaker.value.getWaterfall(placementId, placementId)?.let { return it.success() }
        }
        return answer
    }

    /**
     * The bids of the partners that bid on this format: the client bids (the init answer's bid slots under its
     * name) and the server bids' params of the partners that bid on the server.
     */
    private suspend fun collectBids(): List<PrebidDTO> {
        val initializer = ServiceLocator.initializer.value
        val activityProvider = ActivityProvider { initializer.currentActivity.get() }
        val handler = BidRequestHandler(
            adType.value, ServiceLocator.mediationProvider.value, BidderAdapterFactory(), ServiceLocator.consentPayloadSource.value,
            BidderNetwork(), initializer.application, placementId, activityProvider,
        )
        val clientBids = handler.collectClientBids(ArrayList(SdkConfig.networks)).map { bid ->
            val slot = bid.bidderSlotKey.bidSlot
            val value = (bid.responseOrError as? Either.Success)?.value
            PrebidDTO(
                slot.bidID, slot.instanceId, bid.bidderSlotKey.partnerName, value?.ecpm, value?.params.orEmpty(),
                bid.duration.inWholeMilliseconds, (bid.responseOrError as? Either.Error)?.error?.toString(),
            )
        }
        val resolver = ServerBidResolver(adType, ServiceLocator.mediationProvider.value, initializer.application, activityProvider)
        val serverBidders = SdkConfig.networks.filter { it.mode == AdapterMode.SERVER_BIDDING }
        val serverBids = coroutineScope { ServerBidResultsCollector(serverBidders, resolver).collect(this) }.map { bid ->
            val params = (bid.value as? Either.Success)?.value?.params.orEmpty()
            PrebidDTO(
                bid.configuration.bidderId, null, bid.configuration.bidderName, null, params.filterValues { it != null }.mapValues { it.value!! },
                bid.latency.inWholeMilliseconds, (bid.value as? Either.Error)?.error?.toString(),
            )
        }
        return clientBids + serverBids
    }

    private suspend fun request(lifecycleId: String, customProperties: CustomProperties, prebids: List<PrebidDTO>): WaterfallRequestDTO {
        val init = InitializationRequestDTO.Factory.create(
            ServiceLocator.initializer.value.consentStateFactory.createConsentState(),
            ServiceLocator.userContextRepository.value.userContext()?.toUserContextDto(),
        )
        config = init
        return WaterfallRequestDTO(
            init.sessionId, init.app, init.sdk, placementId, lifecycleId, adType.value, init.test, init.verbose,
            emptyMap(), prebids, init.device, init.appStatus, null, init.userProperties, customProperties.all,
            init.consentInformation, init.lifeTimeScopeDto, ImpressionCounterPayload(null, null, 0, 0), null, null,
            init.behavioralStatsReportTimeSeries, init.lastSessionsReport, init.debugging, init.userContext,
        )
    }

    /** Loads an instance in this placement's format through [AdapterLoaderDefault]. */
    private suspend fun load(instance: WaterfallAdapterConfiguration): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        val initializer = ServiceLocator.initializer.value
        val format = when (adType) {
            AdType.REWARDED -> AdapterLoader()
            AdType.APP_OPEN -> AppOpenFormat()
            AdType.NATIVE -> NativeFormat()
            AdType.BANNER -> BannerFormat(bannerSize)
            else -> InterstitialFormat()
        }
        return AdapterLoaderDefault(initializer.application, initializer.currentActivity, format).execute(instance)
    }

    private fun InstanceResult.toWaterfallInstance(): WaterfallInstance? {
        val attempted = this as? InstanceResult.Attempted ?: return null
        val success = this as? InstanceResult.Success
        return WaterfallInstance(
            information.id, null, null, information.name, success?.subNetworkName, (success?.ecpm ?: information.ecpm).toDouble(),
            success?.creativeId, attempted.latencyInMillis.inWholeMilliseconds, null, (this as? InstanceResult.Failure)?.error?.toString(), null, null,
        )
    }

    private fun WaterfallAdapterConfiguration.information() = com.drabenex.caldedex.core.api.entities.InstanceInformation(adapterId, adapterName, className, ecpm)

    private companion object {
        /** The code of an answer that the open circuit breaker gives in place of the server's. */
        const val CIRCUIT_OPEN = 995

        val testModeRepository = TestModeWaterfallRepository()
    }
}
