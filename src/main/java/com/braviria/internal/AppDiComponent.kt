package com.braviria.internal

import android.app.Application
import com.braviria.BraviriaConfig
import com.braviria.BraviriaParams
import com.braviria.internal.identifier.IdProviderRegistry
import android.content.SharedPreferences
import dagger.internal.InstanceFactory
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.CoroutineScope

/**
 * The SDK's object graph, built once by [ComponentFactory] from the app, its key, config and params, with the
 * factories of the SDK's DI module ([ProviderFactory]) and network module ([NetworkModule]). Its callers also name
 * it AppComponent and ComponentApi.
 */
class AppDiComponent internal constructor(
    application: Application,
    private val appKey: String,
    config: BraviriaConfig,
    private val params: BraviriaParams,
) {
    private val context = InstanceFactory.create(application)
    private val preferences = provided<Lazy<SharedPreferences>>(PreferencesProvider(ProviderFactory, context))
    internal val appConfig by lazy { ConfigBoundClientProvider(ProviderFactory, InstanceFactory.create(config)).get() }
    internal val storage by lazy {
        Storage(provided<Lazy<SharedPreferences>>(SecondaryPreferencesProvider(ProviderFactory, context)))
    }
    private val networkStats by lazy {
        SharedPrefsStoreFactory(ProviderFactory) { lazy { SharedPrefsStore(storage.preferences.value) } }.get()
    }
    internal val sessionManager by lazy { SessionManager(storage, appConfig) }
    private val appInfo by lazy { AppInfo(application, storage) }
    private val userInfo = UserInfo()
    private val identifiers by lazy { ProviderFactory.provideIdProviders(application) }
    internal val deviceInfo by lazy { DeviceInfoProvider(application, params, identifiers, GoogleStore2()) }
    private val httpClient by lazy { provided<HttpClient>(HttpClientProvider(NetworkModule)) }
    private val eventTracker: EventTracker by lazy { EventTracker(lazy { requestExecutor }, sdkScope) }
    internal val requestExecutor by lazy {
        EventSenderProvider(
            NetworkModule, { httpClient },
            {
                createCoreServices(appKey, appConfig, params, BuildInfo.INSTANCE, appInfo, deviceInfo, userInfo,
                    ConsentManager(preferences), { sessionManager }, networkStats)
            },
            { RequestFactory(appConfig) },
            { ResponseFactory(networkStats) },
            { eventTracker },
        ).get()
    }
    private lateinit var sdkScope: CoroutineScope

    internal val adsCache by lazy { AdsCacheManager(application, requestExecutor, appConfig, httpClient) }
    internal val omidSessionFactory by lazy { provided<OmidAdSessionFactory>(OmidAdSessionFactoryProvider(ProviderFactory)) }

    /** The bridge that answers a template's questions on its config and parameters. */
    internal fun envBridge() = AptEnvJsBridge(
        params, appConfig, BuildInfo.INSTANCE, appInfo, userInfo, ConsentManager(preferences), deviceInfo, networkStats,
        sessionManager
    )

    /** Fills the SDK's parts. */
    internal fun inject(sdk: BraviriaSdk) {
        sdkScope = sdk
        sdk.storage = storage
        sdk.appInfo = appInfo
        sdk.remoteLogger = RemoteLogger()
        sdk.eventTracker = eventTracker
        sdk.identifiers = identifiers
        sdk.moduleManager = ModuleManager()
        sdk.sessionManager = sessionManager
        sdk.adUseCase = AdUseCase(lazy { requestExecutor })
        sdk.repository = adsCache.scope
        sdk.omidManager = provided(OmidActivatorProvider(ProviderFactory))
    }
}

/** What a factory of the SDK's DI module provides. */
@Suppress("UNCHECKED_CAST")
private fun <T> provided(factory: javax.inject.Provider<*>) = factory.get() as T

typealias AppComponent = AppDiComponent
typealias ComponentApi = AppDiComponent

/** Builds the SDK's component and keeps it where its parts find it ([ComponentAccessor]). */
internal object ComponentFactory {
    fun create(context: Application, appKey: String, config: BraviriaConfig, params: BraviriaParams): AppDiComponent =
        AppDiComponent(context, appKey, config, params).also { AdsInstanceHolder.component = it }
}

/** The SDK's network module: its HTTP client. */
object NetworkModule {
    @JvmStatic
    fun provideHttpClient() = HttpClient(CIO) {
        expectSuccess = false
    }
}
