/*
 * Pairs a name with a string-to-string map of mediation networks.
 */
package com.weldedor.android.caldedex.core.internal

data class MediationNetworkMapping(
    val name: String,
    val networks: Map<String, String>
)
