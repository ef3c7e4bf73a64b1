package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty
import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.drabenex.caldedex.core.infrastructure.room.CaldeDexDatabase
import com.drabenex.caldedex.core.api.EventTracker
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.ABTestService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.infrastructure.InMemoryEventViewerRepository
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.HttpImageDownloader
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.PackageManagerService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository

/**
 * The SDK's registry: the services its parts share, each made on first use. The SDK's start
 * hands it the app's context.
 */
internal object ServiceLocator {
    @Volatile
    private var application: Application? = null

    /** Keeps the app's context for the services; called by the SDK's start. */
    fun start(context: Context) {
        application = context.applicationContext as Application
    }

    /** Whether the SDK's start has handed over the app's context. */
    fun isInitialized(): Boolean = application != null

    fun context(): Context = application ?: throw IllegalStateException("CaldeDex SDK is not initialized")

    /** Where the SDK's start stands. */
    val initializationStatus: InitializationStatusProvider = InitializationStatusProvider()

    /** Whether the SDK's start has finished with success. */
    fun isSdkInitialized(): Boolean = initializationStatus.currentStatus() == InitializationStatus.FINISHED

    /** Whether the SDK's start has been called, whatever its outcome so far. */
    fun isReady(): Boolean = initializationStatus.currentStatus() != InitializationStatus.NOT_STARTED

    /** The SDK's start, made with the app's context. */
    val initializer: Lazy<Initialize> = lazy { Initialize(context() as Application) }

    /** The app's version name, as the requests carry it. */
    val appVersion: Lazy<String> = lazy {
        context().packageManager.getPackageInfo(context().packageName, 0).versionName.orEmpty()
    }

    /** Whether the device is online, for the network-aware features. */
    val appVisibility: Lazy<AppVisibilityProvider> = lazy { ConnectivityMonitor() }

    /** The remote settings job, fetched before the init request. */
    val adStarter: AdStarter by lazy {
        settingsService({ initializer.value.createSettingsRequest() }, pluginsInitializer.value)
    }

    /** The device part of the requests. */
    val deviceInfoCollector: Lazy<SuspendTask> = lazy { DeviceInfoCollector(idfaProvider.value, Processor { it }) }

    val systemTimeProvider: Lazy<Clock2> = lazy { SystemTimeProvider() }

    /** The advertising id (GAID) of the device part of the requests. */
    val idfaProvider: Lazy<AdvertisingIdProvider> = lazy { AdvertisingIdRetrieverLambda(context()) }

    val consentStore: Lazy<ConsentStore> = lazy { ConsentStore(context()) }

    val consentInfoSource: Lazy<ConsentInfoSource> = lazy { ConsentRepository() }

    /** The IAB values the CMP stored, kept up to date once its cmpInitializer is started. */
    val privacyStateStore: Lazy<PrivacyStateStore> = lazy { PrivacyStateStore(context() as Application) }

    /** The CMP automation; its result goes to the consent source, and from there to the init request. */
    val cmpAutomationService: Lazy<CmpAutomationService> = lazy {
        CmpAutomationService(CMPProviderHolder) { result -> consentInfoSource.value.setCallback(result) }
    }

    /** The user properties the app sets; each change hands the user id on to the consent source and the networks. */
    val userPropertiesRepository: UserPropertiesStore by lazy {
        UserPropertiesStore { id ->
            id?.let { consentInfoSource.value.setUserId(it) }
            mediationProvider.value.update(MediationAdapterConfiguration(MediationAdapterProperty.Updated(id)))
        }
    }


    /** The SDK's DataStore, caldedex_datastore. */
    val dataStore: Lazy<SafeDataStore> = lazy {
        SafeDataStore(PreferenceDataStoreFactory.create { context().preferencesDataStoreFile("caldedex_datastore") })
    }

    /** The user context that the backend's answers hand out, kept in the SDK's DataStore. */
    val userContextRepository: Lazy<UserContextService> = lazy { DataStoreUserContextRepository(dataStore.value) }

    /** The backend hosts, kept in the SDK's DataStore. */
    val hostProvider: Lazy<HostProvider> = lazy { DefaultHostProvider(DataStoreHostsRepository(dataStore.value)) }

    /** Whether this device is a test device, kept in the SDK's DataStore. */
    val testDeviceProvider: Lazy<TestDeviceDataStore> = lazy { TestDeviceDataStore(dataStore.value) }

    /** The mediation network name mappings, saved in the SDK's DataStore. */
    val mediationNetworkMappingService: Lazy<MediationNetworkMappingService> = lazy {
        MediationNetworkMappingService(MediationNetworkMappingRepository(dataStore.value, Gson()))
    }

    val circuitBreaker: Lazy<CircuitBreaker> = lazy { CircuitBreaker() }

    /** The networks that the waterfalls and bids name, made by class name once. */
    val mediationProvider: Lazy<CachingMediationProvider> = lazy { CachingMediationProvider() }

    /** The waterfalls answered, kept per placement while it has a ttl. */
    val waterfallCache = WaterfallCache()

    /** The placements' last waterfalls, kept in the SDK's waterfall DataStore. */
    val waterfallSessions: Lazy<DataStoreWaterfallCache> = lazy {
        DataStoreWaterfallCache(SafeDataStore(PreferenceDataStoreFactory.create { context().preferencesDataStoreFile("caldedex_waterfall_datastore") }))
    }

    /** The CDN fallback configuration, kept in the SDK's CDN fallback DataStore. */
    val cdnFallbackCache: Lazy<CdnFallbackCache> = lazy {
        DataStoreCdnFallbackConfigurationCache(SafeDataStore(PreferenceDataStoreFactory.create { context().preferencesDataStoreFile("caldedex_cdn_fallback_datastore") }))
    }

    /** Answers a waterfall request that the open circuit refuses: the placement's last waterfall, or the CDN fallback's. */
    val waterfallCircuitBreaker: Lazy<WaterfallCircuitBreaker> = lazy {
        WaterfallCircuitBreaker(waterfallSessions.value, WaterfallFallbackApi(cdnFallbackCache.value, systemTimeProvider.value))
    }

    /** The current session and the parts told when a new one begins; SdkConfig names the session by it. */
    val cacheRegistry: Lazy<CacheRegistry> = lazy { CacheRegistry().also { SdkConfig.currentConfig = it } }

    /** Per-network timestamps, samples and counters for the init request's app status and the ad stats. */
    val networkRepository2: Lazy<NetworkRepository2> = lazy {
        StatsRepositoryDefault(cacheRegistry.value).apply { localStore = statsSource.value }
    }

    /**
     * The network stats' local store (Room): the stored waterfall results, their eCPM histograms
     * over the stats window's history, trimmed to its maximum history at each new session.
     */
    val statsSource: Lazy<StatsSource> = lazy {
        val database = Room.databaseBuilder(context(), CaldeDexDatabase::class.java, "caldedex_stats").build()
        StatsSource(database, cacheRegistry.value, Dispatchers.IO) { key ->
            val hours = if (key == SdkConfig.TimingKey.HISTOGRAM) SdkConfig.cachePolicy.historyHours else SdkConfig.cachePolicy.maxHistoryHours
            System.currentTimeMillis() - hours * 3_600_000L
        }
    }

    /** The HTTP client of the SDK's backend requests, with the registry's interceptors. */
    val okHttpClient: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .addInterceptor(CircuitBreakerInterceptor(circuitBreaker.value))
            .eventListener(CircuitBreakerEventListener(circuitBreaker.value))
            .addInterceptor(InterceptorRegistry)
            .addInterceptor(RoundTripLatencyInterceptor())
            .build()
    }

    /** The backend's API, on the hosts store's current host. */
    val retrofit: Lazy<Retrofit> = lazy {
        Retrofit.Builder()
            .baseUrl(hostProvider.value.getName().trimEnd('/') + "/")
            .client(okHttpClient.value)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val settingsApi: Lazy<SettingsApi> = lazy { retrofit.value.create(SettingsApi::class.java) }

    /** The placement allow-list that the settings set. */
    val placementFilter: AllowedFilter by lazy { AllowedNamesFilter() }

    /** The segmentation sessions' store (Room). */
    val segmentationStatsRepository: Lazy<SegmentationStatsRepository> = lazy {
        SegmentationStatsRepository(SessionStatsDatabase(Room.databaseBuilder(context(), SegmentationDatabase::class.java, "caldedex_segmentation").build()))
    }

    /** The segmentation service: the current session, kept up to date while the app is seen, and the sessions' reports. */
    val reportService: Lazy<AdFillService> = lazy {
        SegmentationSessionService(
            CoroutineScope(SupervisorJob() + Dispatchers.Main), TickSource(), SessionUpdater(cacheRegistry.value),
            cacheRegistry.value, segmentationStatsRepository.value, SessionConfigRepository(dataStore.value, Gson()),
            CoroutineDispatchers(),
        )
    }

    /**
     * The behavioral stats of the init request: per time frame of the segmentation configuration,
     * the sessions' report (from the segmentation service) and the purchases' report; the last
     * sessions' stats.
     */
    val behavioralStatsService: Lazy<BehavioralStatsService> = lazy {
        DefaultBehavioralStatsService(
            reportService.value,
            PurchaseEventTracker(),
            SessionConfigRepository(dataStore.value, Gson()),
            CoroutineDispatchers(),
            SystemTimeProvider(),
            CurrentSessionWindow(systemTimeProvider.value, cacheRegistry.value.getCurrentBidId().sessionId),
            segmentationStatsRepository.value,
        )
    }

    /**
     * The remote settings job (the SDK start's adStarter): fetches caldedex/settings with the
     * request the factory builds, sets the toggles and the placement allow-list, and keeps the
     * plugins for the initializer.
     */
    fun settingsService(requestFactory: SettingsRequestFactory, pluginsInitializer: PluginsInitializer): AdStarter =
        DefaultSettingsService(
            requestFactory,
            SettingsApiRequestHandler(settingsApi.value),
            placementFilter,
            pluginsInitializer,
            context() as Application,
        )

    /** The consent a request, network, plugin or ad quality service receives: what the app set and the CMP's IAB values. */
    val consentPayloadSource: Lazy<ConsentInfoProvider> = lazy {
        ConsentInfoProvider(consentInfoSource.value, privacyStateStore.value)
    }

    /** Starts the plugins of the settings and init answers; their retries run on its own scope. */
    val pluginsInitializer: Lazy<PluginsInitializer> = lazy {
        PluginsInitializer(
            UserDataSource(consentPayloadSource.value, userPropertiesRepository),
            CoroutineScope(SupervisorJob() + Dispatchers.Default),
        )
    }

    /** The capping rules, the shown impressions they count and the snapshot of the rules that cap. */
    val cappingRegistry: Lazy<CappingRegistry> = lazy { CappingRegistry() }
    val cappingFlow: Lazy<CappingFlow> = lazy { CappingFlow(systemTimeProvider.value) }
    val cappingState: Lazy<CappingState> = lazy {
        CappingState(cappingRegistry.value, cappingFlow.value, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }
    val frequencyCapper: Lazy<FrequencyCapper> = lazy { FrequencyCapper(cappingRegistry.value, cappingState.value) }

    /** Sets capping up from the init answer; with the capping toggle off it only logs. */
    val cappingInitializer: CappingInitializer
        get() = if (CaldeDexToggles.isCappingEnabled) {
            CappingServiceInitializer(cappingState.value, cappingRegistry.value, cappingFlow.value)
        } else {
            DisabledCappingInitializer()
        }

    /** What the SDK's start tells the debugging suite. */
    val debuggingSuiteRepository: Lazy<DebuggingSuiteRepository> = lazy { DebuggingSuiteRepository() }

    /** The adapters the SDK's start registers, with their versions. */
    val adapterVersionRegistry: Lazy<AdapterVersionRegistry> = lazy { AdapterVersionRegistry() }

    /** The partners of the init answer, as the SDK's start saves them. */
    val x3mNetworkRepository: Lazy<X3MNetworkRepository> = lazy { X3MInMemoryNetworkRepository() }

    val networkStatusService: Lazy<NetworkStatusService> = lazy {
        val contextProvider = CoroutineContextProvider()
        NetworkStatusService(
            x3mNetworkRepository.value,
            CacheNetworkStatusMapperService(
                ReflectionNetworkStatusMapperService(adapterVersionRegistry.value, contextProvider),
                listOf(MetaViaAdMobNetworkStatusProvider(contextProvider)),
                contextProvider,
            ),
            contextProvider,
        )
    }

    /** The network picked for in-app testing, kept in the SDK's DataStore. */
    val selectedNetworkRepository: Lazy<SelectedNetworkRepository> = lazy { DataStoreSelectedNetworkRepository(dataStore.value) }

    val selectedNetwork: Lazy<GetSelectedNetwork> = lazy {
        GetSelectedNetwork(debuggingSuiteRepository.value, selectedNetworkRepository.value, networkStatusService.value)
    }

    val testingToolsService: Lazy<TestingToolsService> = lazy { TestingToolsService() }

    /** Loads the network logos the suite shows. */
    val imageDownloader: Lazy<ImageDownloader> = lazy { HttpImageDownloader() }

    val packageManagerService: Lazy<PackageManagerService> = lazy { PackageManagerService() }

    /** The mediators, networks and placements of the init answer, as the SDK's start saves them. */
    val mediationService: Lazy<MediationService> = lazy {
        val contextProvider = CoroutineContextProvider()
        MediationService(
            InMemoryMediationRepository(),
            ReflectionAdapterStatusMapperService(adapterVersionRegistry.value, contextProvider),
            contextProvider,
        )
    }

    val networkRepository: Lazy<NetworkRepository> = lazy { InMemoryNetworkRepository() }

    val placementRepository: Lazy<PlacementRepository> = lazy { InMemoryPlacementRepository() }

    /** The event viewer's events of this session. */
    val eventViewerRepository: Lazy<EventViewerRepository> = lazy { InMemoryEventViewerRepository() }

    /** The A/B tests and the groups forced from the debugging suite. */
    val abTestService: Lazy<ABTestService> = lazy { ABTestService(dataStore.value) }

    /** The health check's recorded calls and issues. */
    val healthCheckRepository: Lazy<HealthCheckRepository> = lazy { InMemoryHealthCheckRepository() }

    /** Whether the health check runs; the SDK's start resolves it. */
    val healthCheckGateResolver: Lazy<HealthCheckGateResolver> = lazy { HealthCheckGateResolver(healthCheckRepository.value) }

    val healthCheckService: Lazy<HealthCheckService> = lazy {
        DefaultHealthCheckService(healthCheckRepository.value, healthCheckGateResolver.value)
    }

    /** The Room database of the purchases the app tracks. */
    val purchaseDatabase: Lazy<PurchaseDatabase> = lazy {
        Room.databaseBuilder(context(), PurchaseDatabase::class.java, "caldedex_purchases").build()
    }

    /** The stored purchases: the init notifies again those still unconverted. */
    val purchaseRepository: Lazy<RoomPurchaseRepository> = lazy { RoomPurchaseRepository(purchaseDatabase.value.purchaseDao()) }

    /**
     * The ad repository: one repository a format, each over its cache and the filler that keeps it filled, and the
     * format's metrics (`AdMetricsCollector`), which the events' session scope reports.
     */
    private val adRepositories = ConcurrentHashMap<String, ConfigRepository>()
    private val adRepositoryMetrics = ConcurrentHashMap<AdCacheType, AdSessionHandler>()
    private val adRepositoryClock = Clock()
    private val adRepositoryStart by lazy { adRepositoryClock.now() }

    fun adRepository(type: AdCacheType): ConfigRepository = adRepositories.getOrPut(type.toString()) {
        val cache = AdCache()
        val metrics = adRepositoryMetrics.getOrPut(type) { AdMetricsCollector(type, adRepositoryClock) }
        adRepositoryStart
        AdRepositoryImpl(
            CoroutineContextProvider(), cache, AdFiller(type, cache, metrics), BestInstancePromiseFactory(cache, type), type, metrics,
        )
    }

    /** The ad repository's status for the events' session scope: each started format's metrics; none before a start. */
    private fun adRepositoryScope(): SessionScope? {
        val sessions = adRepositoryMetrics.mapNotNull { (type, metrics) -> metrics.session?.let { type.toString() to CacheStats(it.cacheCount, it) } }
        if (sessions.isEmpty()) return null
        return SessionScope(AdRepositoryReport(sessions.toMap(), maxOf(0L, adRepositoryClock.now() - adRepositoryStart)))
    }

    /** The loader of the format whose ad repository settings of the init answer list this placement. */
    fun adRepositoryFor(placementId: String, adType: AdType): AdLoader? =
        SdkConfig.defaultState.adTypeConfigs.firstOrNull { config ->
            config.adType.toAdType() == adType && (config.eagerPlacements + config.lazyPlacements).any { it.id == placementId }
        }?.let { AdRepositoryProviderService(adRepository(it.adType), it.adType, CoroutineDispatchers()) }

    /**
     * The analytics events' store: keeps the events and sends them in batches to caldedex/events,
     * with the app details of the SDK's start and the kept user context.
     */
    var eventStore: Lazy<EventStore> = lazy {
        BatchNotifierRepositoryDefault(
            retrofit.value.create(EventsApi::class.java), userContextRepository.value, systemTimeProvider.value, initializer.value.appDetails,
            behavioralStatsService.value, CoroutineScope(SupervisorJob() + Dispatchers.IO),
        )
    }

    /** Posts a purchase to caldedex/purchase, with the kept user context, and gives back its USD amount. */
    val purchaseNotifier: Lazy<PurchaseNotifier> = lazy { PurchaseNotifier(retrofit.value.create(PurchaseApi::class.java), userContextRepository.value) }

    /** Builds the analytics events with the state of their moment, the ad repository's status among them. */
    val adRequestFactory: Lazy<AdRequestFactory> = lazy {
        AdRequestFactory(
            systemTimeProvider.value, userPropertiesRepository, consentPayloadSource.value, ::adRepositoryScope,
            initializer.value.globalStatService, deviceInfoCollector.value,
        )
    }

    /** Tracks a new purchase: stored, then notified to caldedex/purchase with what the init request carries. */
    val purchaseEventService: Lazy<PurchaseEventService> = lazy {
        val initializer = initializer.value
        val sessionStarter = SessionStarter(
            lazy { initializer.appDetails }, deviceInfoCollector.value, userPropertiesRepository,
            initializer.globalStatService, consentPayloadSource.value,
        )
        DefaultPurchaseEventService(
            purchaseRepository.value,
            PurchaseEventReporter(purchaseRepository.value, purchaseNotifier.value, sessionStarter),
            SdkConfig.INSTANCE,
            SystemTimeProvider(),
        )
    }

    /**
     * Follows the loaded ads' expirations (with `ad_reported_expiration_enabled`); each is tracked, as an ad-quality
     * plugin event when ad quality blocked the ad.
     */
    val adExpirationService: Lazy<AdExpirationService> = lazy {
        val tracker by lazy { DefaultAdExpirationTracker(eventStore.value, adRequestFactory.value, CoroutineDispatchers()) }
        AdExpirationService { tracker }
    }

    /** Keeps an ad's events for the event viewer: once the suite was opened, or on a test device, while its toggle is on. */
    val saveViewerEvent: Lazy<SaveViewerEvent> = lazy {
        SaveViewerEvent(Clock(), eventViewerRepository.value, testDeviceProvider.value, debuggingSuiteRepository.value)
    }

    /**
     * The ad events of one placement's load ([sessionId]): sent on as the events section samples
     * them for its ad type, and kept for the event viewer; they carry the user's custom properties.
     */
    fun createNotifier(placementId: String, adType: AdType, sessionId: String?): NotifierService =
        NotifierService(
            AdQualityRequestBuilder(adType), SdkConfig.INSTANCE.getInstancesFor(adType), eventStore.value,
            adRequestFactory.value, EventPayloadFactory(placementId, adType, SdkConfig.INSTANCE), saveViewerEvent.value,
            sessionId, { userPropertiesRepository.userProperties.get().customProperties.all }, CoroutineDispatchers(),
        )

    /** The app's event tracker (CaldeDexAds.eventTracker): purchases, ad opportunities and app events, each tracked on its own scope. */
    val eventTracker: Lazy<EventTracker> = lazy {
        DefaultInternalEventTracker(
            CoroutineScope(SupervisorJob() + Dispatchers.Default),
            purchaseEventService.value,
            DefaultAdOpportunityEventService(adRequestFactory.value, eventStore.value, frequencyCapper.value),
            DefaultAppEventTracker(AppEventLogger(), adRequestFactory.value, eventStore.value),
        )
    }
}
