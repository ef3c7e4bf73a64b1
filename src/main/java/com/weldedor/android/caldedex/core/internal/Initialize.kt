package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import android.os.Build
import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.handleRequest
import com.drabenex.caldedex.core.utils.logging.AppLifecycleLogger
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.DefaultHealthCheckReportService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.badge.DefaultHealthCheckBadgeNotifier
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.collector.DefaultHealthCheckCollector
import com.weldedor.android.caldedex.core.domain.context.TopActivitiesLifecycleCallbacks
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** The init orchestrator, under the other names its callers give it. */
internal typealias AdapterInitializer = Initialize
internal typealias DefaultSettingsInitializer = Initialize

/**
 * The SDK's start: InitialSetupCoroutine prepares device properties, settings and consent, then
 * InitializeCoroutine sends the init request and starts what its answer configures. The services
 * it hands on come from ServiceLocator.
 */
internal class Initialize(val application: Application) {
    private val status get() = ServiceLocator.initializationStatus
    private var activity: WeakReference<Activity> = WeakReference(null)

    /** The activity the start was given, for the networks the waterfalls start. */
    val currentActivity: WeakReference<Activity> get() = activity
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The init answer, once the request succeeded. */
    @Volatile
    var initResponse: InitResponse? = null
        private set

    lateinit var appDetails: AppDetails
        private set
    private lateinit var initConfig: InitConfig

    val contextProvider = CoroutineContextProvider()
    val dataStore: SafeDataStore get() = ServiceLocator.dataStore.value
    val consentInfoSource: ConsentInfoSource get() = ServiceLocator.consentInfoSource.value
    val userPropertiesStore: UserPropertiesStore get() = ServiceLocator.userPropertiesRepository
    val debuggerSuite get() = ServiceLocator.debuggingSuiteRepository.value
    val testDevices get() = ServiceLocator.testDeviceProvider.value
    val mappingInitializer get() = ServiceLocator.mediationNetworkMappingService.value
    val sessionTracker get() = ServiceLocator.reportService.value
    val pluginInitializer get() = ServiceLocator.pluginsInitializer.value
    val cappingConfigurator get() = ServiceLocator.cappingInitializer
    val adapterRegistry get() = ServiceLocator.adapterVersionRegistry.value
    val cacheRegistry get() = ServiceLocator.cacheRegistry.value
    val globalStatService = GlobalStatService(SystemTimeProvider(), ServiceLocator.dataStore.value, cacheRegistry, CoroutineDispatchers())
    val behavioralStatsService get() = ServiceLocator.behavioralStatsService.value
    val userPurchasesKeyValueSource get() = ServiceLocator.purchaseRepository.value
    /** The tracked purchases, whose unconverted ones the init notifies again. */
    val retrier get() = ServiceLocator.purchaseEventService.value
    /** The error reports' dispatcher: its flush hands the collected crashes on to the reports. */
    val eventDispatcher get() = errorReporter
    val adRepositoryStarter = AdRepositoryStarter
    val lifecycle = AppLifecycleLogger()
    val environment = SdkEnvironment()
    val loadInfoTracker = ViewabilityConfigurationService()
    val adQualityInitializer = AdQualityServiceInitializer()
    val adapterLoader = ReflectiveAdapterLoader()
    private val errorSender = ErrorSender(ServiceLocator.dataStore.value)
    val errorTracker = ErrorTracker(errorSender, ServiceLocator.systemTimeProvider.value)
    val appStatusSource: AppStatusSource = AppStatusProvider(
        ServiceLocator.networkRepository2.value,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) AppExitReporter(application) else null,
    )
    lateinit var errorReporter: ErrorReporter
        private set
    lateinit var consentStateFactory: ConsentStateFactory
        private set

    /** Starts the SDK once; a call while one runs, or after one succeeded, is answered ReInit. */
    fun initialize(
        activity: Activity,
        appKey: String,
        settings: InitSettings,
        callback: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        synchronized(this) {
            val current = status.currentStatus()
            if (current == InitializationStatus.IN_PROGRESS || current == InitializationStatus.FINISHED) {
                callback(InitResult.Error.ReInit)
                return
            }
            status.status = InitializationStatus.IN_PROGRESS
        }
        this.activity = WeakReference(activity)
        // The test flag's override that the developer settings kept, read before the flag is derived.
        runBlocking { DeveloperSettingsHelper.initOverrideTestMode(dataStore) }
        initConfig = InitConfigMapper.map(settings)
        appDetails = AppDetails(
            appKey = appKey,
            bundleId = application.packageName,
            appVersion = ServiceLocator.appVersion.value,
            clientVersion = settings.clientVersion,
            adapterVersions = LinkedHashMap(adapterRegistry.loadVersions()),
        )
        val deviceInfo = ServiceLocator.deviceInfoCollector.value
        consentStateFactory = ConsentStateFactory(
            initConfig.test, initConfig.verbose, appDetails, deviceInfo, appStatusSource,
            ServiceLocator.consentPayloadSource.value,
            userPropertiesStore, cacheRegistry, globalStatService, behavioralStatsService,
            ServiceLocator.abTestService.value,
        )
        errorReporter = ErrorReporter(
            scope, errorSender, NativeCrashReporter(application, dataStore, ProcessNameProvider(application)),
            EventJsonSerializer(deviceInfo),
            ServiceLocator.retrofit.value.create(ErrorReportApi::class.java), appDetails, userPropertiesStore,
            deviceInfo, appStatusSource, initConfig.test, initConfig.verbose,
            ServiceLocator.consentPayloadSource.value, globalStatService, ServiceLocator.userContextRepository.value,
        )
        scope.launch {
            InitialSetupCoroutine(this@Initialize, activity, settings, callback, onMediationResult, appKey).invoke()
        }
    }

    /** The setup's last step: the init request and what its answer starts. */
    suspend fun initialize(
        activity: Activity,
        settings: InitSettings,
        onResult: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        InitializeCoroutine(this, settings, onResult, onMediationResult).run()
    }

    /** The settings request: the app, the SDK, the device and the user properties. */
    suspend fun createSettingsRequest(): InitRequest2 = InitRequest2(
        AppInfoFactory.create(appDetails), DeviceInfoFactory.create(appDetails), initConfig.test, initConfig.verbose,
        DeviceDTO.fromSnapshot(ServiceLocator.deviceInfoCollector.value.collectDeviceInfo()),
        UserPropertiesDto.from(userPropertiesStore.userProperties.get()), null,
    )

    /** Device properties from the registry's sources, off the main thread. */
    suspend fun initializeDevice(activity: Activity) {
        withContext(Dispatchers.IO) { DevicePropertiesInitializer(activity.application).initialize() }
    }

    /** Loads the consent the app set, with the child-directed flag kept, before the request is built. */
    suspend fun prepareConsent(activity: Activity) {
        consentInfoSource.loadConsent()
    }

    /** caldedex/init; a failed request or an answer that disables the app is an init error. */
    suspend fun sendInitRequest(request: InitializationRequest): Either<InitResult.Error, InitResponse> {
        val service = ServiceLocator.retrofit.value.create(InitService::class.java)
        val userContext = ServiceLocator.userContextRepository.value
        // An empty or unreadable answer fails the request as an HTTP error does; the user context it carries is kept.
        val answer = handleRequest("caldedex/init") {
            service.find(InitializationRequestDTO.Factory.create(request, userContext.userContext()?.toUserContextDto()))!!
                .also { userContext.update(it.getUserContext()?.toModel()) }.let { it.getToggles() to it.toDomain() }
        }
        val (toggles, response) = (answer as? Either.Success)?.value ?: return InitResult.Error.RequestFailed.error()
        CaldeDexToggles.setInternalToggles(toggles)
        if (CaldeDexToggles.isAppDisabled()) return InitResult.Error.AppDisabled.error()
        return response.success()
    }

    fun handleInitSuccess(settings: InitSettings, result: Either.Success<InitResult.Error, InitResponse>) {
        val config = result.value
        initResponse = config
        // A new session: the stats that follow the session start over.
        cacheRegistry.metadata.name = config.sessionId
        cacheRegistry.listeners.forEach { it.sessionChanged() }
        consentInfoSource.economicArea = config.economicArea?.value
        debuggerSuite.setInitializationResult(result)
        debuggerSuite.setScope(config.scope)
    }

    /**
     * The health check once the init request is answered: its gate resolved (a test device, test
     * mode, a debuggable app, the toggles); open, HealthCheck hands its calls, the pending ones
     * first, to the collector, whose badge shows over the top activity; closed, it drops them.
     */
    fun setupHealthCheck(settings: InitSettings, isTestDevice: Boolean) {
        val gateResolver = ServiceLocator.healthCheckGateResolver.value
        gateResolver.resolve(application, isTestDevice, InitConfigMapper.map(settings).test)
        if (gateResolver.getGateState().value !is HealthCheckGateState.Enabled) return HealthCheck.disable()
        TopActivitiesLifecycleCallbacks.register(application, activity.get())
        HealthCheck.enable(
            DefaultHealthCheckCollector(
                gateResolver, ServiceLocator.systemTimeProvider.value,
                HealthCheckAnalyzerFactory(ServiceLocator.consentPayloadSource.value),
                ServiceLocator.healthCheckRepository.value,
                DefaultHealthCheckReportService(ServiceLocator.systemTimeProvider.value),
                DefaultHealthCheckBadgeNotifier({ debuggerSuite.isLoomitScope() }),
                application,
            )
        )
    }

    fun handleInitFailure(settings: InitSettings) {
        status.status = InitializationStatus.FAILED
    }

    fun finishInit() {
        status.status = InitializationStatus.FINISHED
    }

    /** The init settings the SDK's configuration holder reads. */
    fun configureSettings(settings: InitSettings, config: InitResponse) {
        SdkConfig.initSettings = settings
    }

    /** The answer's sections that the SDK's configuration holder serves to the ad requests. */
    fun applyConfig(config: InitResponse) {
        SdkConfig.networks = config.partners
        SdkConfig.cachePolicy = config.stats
        config.retryLoadConfiguration?.let { SdkConfig.retryPolicy = it }
        SdkConfig.session = config.instanceCachingConfig
        config.adRepositoryConfig?.let { SdkConfig.defaultState = it }
        // The ad repository fills each format's cache once the starter runs them.
        SdkConfig.defaultState.adTypeConfigs.forEach { adTypeConfig ->
            adRepositoryStarter.defer { ServiceLocator.adRepository(adTypeConfig.adType).fetchSettings(adTypeConfig) }
        }
        SdkConfig.adapters = config.abTests
        config.eventsConfig?.let { SdkConfig.waterfallConfig = it }
    }

    /** The answer's partners, as the debugging suite lists them. */
    fun applyMediation(config: InitResponse, networksInitialized: Boolean) {
        ServiceLocator.x3mNetworkRepository.value.save(config.partners)
    }

    /** Notifies again the purchases of a flow that still have no USD amount. */
    suspend fun mapBackNotifyUnconvertedPurchases(flowId: String, transactionIds: List<String>) {
        val config = initResponse ?: return
        val request = consentStateFactory.createConsentState()
        userPurchasesKeyValueSource.notifyUnconvertedPurchases(transactionIds) { entity ->
            ServiceLocator.purchaseNotifier.value.notifyPurchase(
                Purchase(
                    entity, config.sessionId, appDetails, request.device, request.consent, request.userProperties,
                    request.globalStatsReport, config.abTests, initConfig.test, initConfig.verbose,
                )
            )
        }
    }

    /** The networks of the init answer that start before the first ad request. */
    suspend fun initializeNetworks(config: InitResponse): MediationResult =
        InitializeNetworksJob(config, this).create(scope)

    suspend fun initializeAdapter(partner: Partner, context: CoroutineContext): NetworkInitResult =
        withContext(context) {
            // Through the network's wrapper, the one its ads are made by, which adds the consent and the user's id.
            initializePartnerNetwork(partner, adapterLoader) { network, initPartner ->
                ServiceLocator.mediationProvider.value.wrap(initPartner.classname, network).initialize(initPartner, application, activity)
            }
        }
}
