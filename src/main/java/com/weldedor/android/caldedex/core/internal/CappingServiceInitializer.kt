/*
 * Applies a capping configuration in a fixed order: register it, configure the flow with its
 * settings, then possibly start periodic metrics snapshots at the configured interval.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal class CappingServiceInitializer(
    private val cappingState: CappingState,
    private val cappingRegistry: CappingRegistry,
    private val cappingFlow: CappingFlow,
) : CappingInitializer {
    override suspend fun initialize(sessionInfo: CappingConfiguration) {
        cappingRegistry.register(sessionInfo)
        cappingFlow.configure(sessionInfo.flowSettings)
        cappingState.run {
            // Snapshots start only when the capping toggle is on and the configuration has at
            // least one rule; otherwise no updating is started.
            if (CaldeDexToggles.isCappingEnabled && sessionInfo.rules.isNotEmpty()) {
                startUpdatingMetricsSnapshot(sessionInfo.snapshotInterval)
            }
        }
    }
}
