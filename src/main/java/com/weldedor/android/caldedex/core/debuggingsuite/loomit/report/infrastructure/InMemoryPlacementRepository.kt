/*
 * Holds placements in a process-local list that save only appends to and get searches by id.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Placement

internal class InMemoryPlacementRepository : PlacementRepository {
    private val placements: MutableList<Placement> = mutableListOf()

    override fun get(id: String): Placement? =
        placements.firstOrNull { it.id == id }

    /**
     * Nothing is replaced, so if an id is saved twice, get returns the earliest entry.
     */
    override fun save(list: List<Placement>) {
        placements.addAll(list)
    }
}
