package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/** The networks that the waterfalls and bids name, made by class name, one wrapper a class, kept for the process. */
internal class CachingMediationProvider {
    private val networks = mutableMapOf<String, MediationNetworkWrapper>()

    @Synchronized
    fun getNetwork(className: String): Either<AdapterLoadError, MediationNetworkWrapper> = networks[className]?.success()
        ?: when (val network = ServiceLocator.initializer.value.adapterLoader.loadAdapter(className)) {
            is Either.Error -> network.error.error()
            is Either.Success -> wrap(className, network.value).success()
        }

    /** The class's wrapper: the one kept, else one made over this network (a partner's, loaded for its start). */
    @Synchronized
    fun wrap(className: String, network: InitializableNetwork): MediationNetworkWrapper = networks.getOrPut(className) {
        MediationNetworkWrapper(
            network, CoroutineContextProvider(), ServiceLocator.networkRepository2.value,
            ServiceLocator.consentPayloadSource.value, ServiceLocator.systemTimeProvider.value,
            ServiceLocator.userPropertiesRepository,
        )
    }

    /** Tells the networks made so far that take the app's settings what changed. */
    @Synchronized
    fun update(configuration: MediationAdapterConfiguration) =
        networks.values.forEach { (it.network as? ConfigurableMediationNetwork)?.update(configuration) }
}
