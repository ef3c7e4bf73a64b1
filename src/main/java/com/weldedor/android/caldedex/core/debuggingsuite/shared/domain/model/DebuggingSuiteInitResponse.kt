/*
 * Bundles an app key with lists of A/B tests, networks, mediators and placements in a single
 * immutable response.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

internal data class DebuggingSuiteInitResponse(
    val appKey: String,
    val abTests: List<ABTest>,
    val networks: List<Network>,
    val mediators: List<Mediator>,
    val placements: List<Placement>,
)
