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
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.handleRequest
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestModeWaterfallRepository
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolves one placement's waterfall. A disabled app, or a placement the settings don't allow,
 * fails before any request. Otherwise caldedex/waterfall is posted with what the init request
 * sends (app, device, consent, user properties) and the load's custom properties (in test mode
 * the test-mode repository answers instead), and the answer's instances are loaded in order,
 * each through its network (made by class name and started once) within its timeout; the first
 * that loads is the ad, and none loading is no fill.
 */
internal class ResolveWaterfall(
    private val placementId: String,
    private val adType: AdType,
    /** The banner's size, for a banner's waterfall. */
    private val bannerSize: com.drabenex.caldedex.core.api.Banner.Size = com.drabenex.caldedex.core.api.Banner.Size.Phone,
) {
    suspend fun resolve(customProperties: CustomProperties): Either<FailureReason, AdController> {
        if (CaldeDexToggles.isAppDisabled()) return FailureReason.AppDisabled.error()
        if (CaldeDexToggles.isUseSettingsPlacementsEnabled() && !ServiceLocator.placementFilter.isAllowed(placementId)) {
            return FailureReason.PlacementDisabled.error()
        }
        val lifecycleId = UUID.randomUUID().toString()
        val (waterfallId, instances) = when (val answer = fetch(lifecycleId, customProperties)) {
            is Either.Error -> return FailureReason.RequestError(answer.error).error()
            is Either.Success -> answer.value
        }
        val results = instances.map<WaterfallAdapterConfiguration, InstanceResult> { InstanceResult.Unused(it.information()) }.toMutableList()
        instances.forEachIndexed { index, instance ->
            val start = System.currentTimeMillis()
            val loaded = load(instance)
            val latency = (System.currentTimeMillis() - start).milliseconds
            when (loaded) {
                is Either.Error ->
                    results[index] = InstanceResult.Failure(instance.information(), latency, AdapterLoadErrorMapper.map(loaded.error))
                is Either.Success -> {
                    val info = loaded.value.second
                    results[index] = InstanceResult.Success(
                        instance.information(), latency, info.subNetwork, info.creativeId, instance.ecpm,
                        instance.mediationKey.key, instance.adapterName,
                    )
                    val impression = ImpressionInfo(lifecycleId, LoadResult(waterfallId, results, lifecycleId, emptyMap()))
                    return AdController(loaded.value.first, instance, info, impression).success()
                }
            }
        }
        return FailureReason.NoFill(ImpressionInfo(lifecycleId, LoadResult(waterfallId, results, lifecycleId, emptyMap()))).error()
    }

    /**
     * The waterfall's id and instances: with test-mode ads on (TestModeConfigActivity), the
     * test-mode repository's; otherwise caldedex/waterfall's.
     */
    private suspend fun fetch(lifecycleId: String, customProperties: CustomProperties): Either<HttpError, Pair<String, List<WaterfallAdapterConfiguration>>> {
        if (DeveloperSettingsHelper.testModeEnabled) {
            val init = ServiceLocator.initializer.value.consentStateFactory.createConsentState()
            return when (val settings = testModeRepository.find(waterfallRequest(init, lifecycleId, customProperties))) {
                is Either.Error -> settings.error.error()
                is Either.Success -> ((settings.value.waterfallId ?: settings.value.context) to settings.value.mappings).success()
            }
        }
        return handleRequest("caldedex/waterfall") {
            val init = ServiceLocator.initializer.value.consentStateFactory.createConsentState()
            val response = ServiceLocator.retrofit.value.create(WaterfallApi::class.java)
                .fetchWaterfall(request(init, lifecycleId, customProperties), placementId, adType.value)
            val waterfall = response.body().takeIf { response.isSuccessful } ?: throw IllegalStateException("HTTP ${response.code()}")
            waterfall.waterfallId to waterfall.instances.map { it.toDomain() }
        }
    }

    private fun waterfallRequest(init: InitializationRequest, lifecycleId: String, customProperties: CustomProperties) = WaterfallRequest(
        init.sessionId, init.test, init.verbose, adType, placementId, lifecycleId, AdLifecycle(lifecycleId, 1, Clock(), null),
        customProperties, PrebiddingResults(emptyList()), emptyMap(), null, init.appDetails, init.device, init.userProperties,
        init.appStatus, init.consent, init.globalStatsReport, null, null, null, init.debugging,
    )

    private suspend fun request(initRequest: InitializationRequest, lifecycleId: String, customProperties: CustomProperties): WaterfallRequestDTO {
        val init = InitializationRequestDTO.Factory.create(initRequest, null)
        return WaterfallRequestDTO(
            init.sessionId, init.app, init.sdk, placementId, lifecycleId, adType.value, init.test, init.verbose,
            emptyMap(), emptyList(), init.device, init.appStatus, null, init.userProperties, customProperties.all,
            init.consentInformation, init.lifeTimeScopeDto, ImpressionCounterPayload(null, null, 0, 0), null, null,
            init.behavioralStatsReportTimeSeries, init.lastSessionsReport, init.debugging, init.userContext,
        )
    }

    /** Makes and starts the instance's network, then loads its adapter for this format. */
    private suspend fun load(instance: WaterfallAdapterConfiguration): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        val initializer = ServiceLocator.initializer.value
        val wrapper = networks.getOrPut(instance.className) {
            when (val network = initializer.adapterLoader.loadAdapter(instance.className)) {
                is Either.Error -> return network.error.error()
                is Either.Success -> MediationNetworkWrapper(
                    network.value, CoroutineContextProvider(), ServiceLocator.networkRepository2.value,
                    ServiceLocator.consentPayloadSource.value, ServiceLocator.systemTimeProvider.value,
                    ServiceLocator.userPropertiesRepository,
                )
            }
        }
        val application = initializer.application
        val activity = initializer.currentActivity
        return withContext(Dispatchers.Main) {
            withTimeoutOrNull(instance.timeout) {
                val started = wrapper.initialize(InitPartner(instance.className, instance.adapterName, instance.params), application, activity)
                if (started is Either.Error) return@withTimeoutOrNull started.error.error()
                val adapter = when (adType) {
                    AdType.REWARDED -> wrapper.loadRewardedAdapter(instance.params, application, activity)
                    AdType.APP_OPEN -> wrapper.loadAppOpenAdapter(instance.params, application, activity)
                    AdType.BANNER -> wrapper.loadBannerAdapter(bannerSize, instance.params, application, activity)
                    else -> wrapper.loadInterstitialAdapter(instance.params, application, activity)
                }
                when (adapter) {
                    is Either.Error -> adapter.error.error()
                    is Either.Success -> loadAdapter(adapter.value)
                }
            } ?: AdapterLoadError.Timeout.error()
        }
    }

    private suspend fun loadAdapter(adapter: Loadable): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> =
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { adapter.destroy() }
            adapter.loadListener = object : LoadableListener {
                override fun onLoaded(info: AdapterLoadInfo) {
                    if (continuation.isActive) continuation.resume((adapter to info).success())
                }

                override fun onFailedToLoad(error: AdapterLoadError) {
                    adapter.destroy()
                    if (continuation.isActive) continuation.resume(error.error())
                }
            }
            adapter.load()
        }

    private fun WaterfallAdapterConfiguration.information() = com.drabenex.caldedex.core.api.entities.InstanceInformation(adapterId, adapterName, className, ecpm)

    private companion object {
        /** The networks the waterfalls named, one wrapper a class, started once. */
        val networks = mutableMapOf<String, MediationNetworkWrapper>()

        val testModeRepository = TestModeWaterfallRepository()
    }
}
