/*
 * Looks up one placement by id, returning null when absent, and saves a batch of placements.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Placement

internal interface PlacementRepository {
    fun get(id: String): Placement?
    fun save(placements: List<Placement>)
}
