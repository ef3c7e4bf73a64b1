package com.drabenex.caldedex.core.domain.mediation

/** A network that takes the app's settings as they change once it started. */
interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
