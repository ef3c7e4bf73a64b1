package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Starts one partner's network: loads partner.className through the loader and hands the network,
 * with the partner's name and params, to initializeNetwork (its MediationNetworkWrapper's
 * initialize, which adds the consent keys and custom properties). A class that can't be loaded
 * gives a failed network, and an init that outlasts partner.initTimeout milliseconds an
 * InitTimeout.
 */
internal suspend fun initializePartnerNetwork(
    partner: Partner,
    adapterLoader: ReflectiveAdapterLoader,
    initializeNetwork: suspend (network: InitializableNetwork, partner: InitPartner) -> Either<AdapterLoadError, Unit>,
): NetworkInitResult {
    val network = when (val loaded = adapterLoader.loadAdapter(partner.className)) {
        is Either.Error -> return NetworkInitResult.create(partner.name, loaded.error.error())
        is Either.Success -> loaded.value
    }
    val result = withTimeoutOrNull(partner.initTimeout.milliseconds) {
        initializeNetwork(network, InitPartner(partner.className, partner.name, partner.params))
    } ?: AdapterLoadError.InitTimeout.error()
    return NetworkInitResult.create(partner.name, result)
}
