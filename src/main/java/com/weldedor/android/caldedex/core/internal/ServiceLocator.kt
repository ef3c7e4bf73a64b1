package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.ABTestService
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

    val systemTimeProvider: Lazy<Clock2> = lazy { SystemTimeProvider() }

    val consentStore: Lazy<ConsentStore> = lazy { ConsentStore(context()) }

    val consentInfoSource: Lazy<ConsentInfoSource> = lazy { ConsentRepository() }

    /** The SDK's DataStore, caldedex_datastore. */
    val dataStore: Lazy<SafeDataStore> = lazy {
        SafeDataStore(PreferenceDataStoreFactory.create { context().preferencesDataStoreFile("caldedex_datastore") })
    }

    /** The backend hosts, kept in the SDK's DataStore. */
    val hostProvider: Lazy<HostProvider> = lazy { DefaultHostProvider(DataStoreHostsRepository(dataStore.value)) }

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

    /** The A/B tests and the groups forced from the debugging suite. */
    val abTestService: Lazy<ABTestService> = lazy { ABTestService(dataStore.value) }

    /** The health check's recorded calls and issues. */
    val healthCheckRepository: Lazy<HealthCheckRepository> = lazy { InMemoryHealthCheckRepository() }

    /** Whether the health check runs; the SDK's start resolves it. */
    val healthCheckGateResolver: Lazy<HealthCheckGateResolver> = lazy { HealthCheckGateResolver(healthCheckRepository.value) }

    val healthCheckService: Lazy<HealthCheckService> = lazy {
        DefaultHealthCheckService(healthCheckRepository.value, healthCheckGateResolver.value)
    }
}
