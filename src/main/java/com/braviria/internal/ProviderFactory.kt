/*
 * Builds the SDK's core objects for dependency injection: the AdManager, the shared preferences
 * and a registry of device-id providers. Session data reaches AdManager through lambdas that call
 * the dagger.Lazy SessionManager, so the manager is created only when a session or its info is
 * first read. Each id provider is built in its own try block. A provider that throws is logged and
 * left out, while the others are still registered.
 */
package com.braviria.internal

import android.content.Context
import android.content.SharedPreferences

import com.braviria.BraviriaParams
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProviderRegistry

/**
 * The two lambdas call get() and read the property on every call, so AdManager sees the current
 * session and info rather than values fixed at construction.
 */
internal fun createCoreServices(
    appKey: String,
    config: AppConfig,
    params: BraviriaParams,
    mediationSettings: BuildInfo,
    appInfo: AppInfo,
    deviceInfo: DeviceInfoProvider,
    userInfo: UserInfo,
    consentManager: ConsentManager,
    sessionManager: dagger.Lazy<SessionManager>,
    networkStatsProvider: NetworkStatsProvider,
) = AdManager(
    appKey,
    config,
    params,
    mediationSettings,
    appInfo,
    deviceInfo,
    userInfo,
    consentManager,
    { sessionManager.getSession() },
    { sessionManager.getSessionInfo() },
    networkStatsProvider
)

private fun dagger.Lazy<SessionManager>.getSession(): Session {
    return get().session
}

private fun dagger.Lazy<SessionManager>.getSessionInfo(): LastAdInfo {
    return get().sessionInfo
}
/**
 * Wrapping the call in lazy delays opening the preferences until the value is first read.
 */
internal fun lazyPreferences(context: Context): Lazy<SharedPreferences> = lazy { getPreferences(context) }

internal fun getPreferences(context: Context): SharedPreferences {
    // The file name is the package name plus _preferences, in private mode. For example, package
    // com.example.app opens com.example.app_preferences, the same file Android's default shared
    // preferences use.
    return context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}

/**
 * Catching Throwable rather than Exception also covers errors such as linkage failures, so a
 * provider whose dependency can't be loaded yields null instead of crashing setup. The five
 * factories below follow the same pattern.
 */
internal fun createGaidProvider(context: Context): AdvertisingIdProvider2? =
    try {
        AdvertisingIdProvider2(context)
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::gaidFailureMessage)
        null
    }
internal fun createOdidProvider(context: Context): HuaweiOdidProvider? =
    try {
        HuaweiOdidProvider(context)
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::odidFailureMessage)
        null
    }
internal fun createMrgsDeviceIdProvider(context: Context): OpenUdidProvider? =
    try {
        OpenUdidProvider(
            context
        )
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::mrgsFailureMessage)
        null
    }
internal fun createAsidProvider(context: Context): AppSetIdProvider? =
    try {
        AppSetIdProvider(context)
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::asidFailureMessage)
        null
    }

internal fun createOaidProvider(context: Context): OaidProvider? =
    try {
        OaidProvider(context)
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::oaidFailureMessage)
        null
    }

internal fun createAfidProvider(context: Context): AppsFlyerIdProvider? =
    try {
        AppsFlyerIdProvider(context)
    } catch (e: Throwable) {
        Logger2.CORE.logError(e, ::afidFailureMessage)
        null
    }

private inline fun afidFailureMessage() = "Couldn't create afid provider"

private inline fun oaidFailureMessage() = "Couldn't create oaid provider"

private inline fun odidFailureMessage() = "Couldn't create odid provider"

private inline fun mrgsFailureMessage() = "Couldn't create MRGS device id provider"

private inline fun gaidFailureMessage() = "Couldn't create gaid provider"

private inline fun asidFailureMessage() = "Couldn't create asid provider"

/** The SDK's DI module: what its factories ask it for. */
object ProviderFactory {
    @JvmStatic
    fun providePreferences(context: Context): Lazy<SharedPreferences> = lazyPreferences(context)

    /** The SDK's own preferences. */
    @JvmStatic
    fun provideSecondaryPreferences(context: Context): Lazy<SharedPreferences> =
        lazy { context.getSharedPreferences("braviria_prefs", Context.MODE_PRIVATE) }

    /** The device-id providers that can be made here, by the type of id. */
    internal fun provideIdProviders(context: Context) = IdProviderRegistry(LinkedHashMap<IdType, IdProvider>().apply {
        // LinkedHashMap keeps insertion order, so iterating the map gives GAID, ASID, OAID, ODID,
        // AFID, then MRGS device id. A provider whose factory returned null is simply absent.
        createGaidProvider(context)?.let { put(IdType.GAID, it) }
        createAsidProvider(context)?.let { put(IdType.ASID, it) }
        createOaidProvider(context)?.let { put(IdType.OAID, it) }
        createOdidProvider(context)?.let { put(IdType.ODID, it) }
        createAfidProvider(context)?.let { put(IdType.AFID, it) }
        createMrgsDeviceIdProvider(context)?.let { put(IdType.MRGS_DEVICE_ID, it) }
    })
}

/**
 * Short names for the dagger providers of AdManager, RequestFactory and ResponseFactory; the
 * public alias provides a lazy SharedPrefsStore.
 */
internal typealias EnricherProvider = dagger.internal.Provider<AdManager>
internal typealias RequestFactoryProvider = dagger.internal.Provider<RequestFactory>
internal typealias ResponseFactoryProvider = dagger.internal.Provider<ResponseFactory>
typealias SharedPreferencesFactory = dagger.internal.Provider<Lazy<SharedPrefsStore>>
