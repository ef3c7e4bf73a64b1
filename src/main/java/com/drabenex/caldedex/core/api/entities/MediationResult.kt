/*
 * Wraps a list of network initialization outcomes as NetworkInitResult values.
 */
package com.drabenex.caldedex.core.api.entities

data class MediationResult(
    val networks: List<NetworkInitResult>
)
