/*
 * Stores mediators by id together with the order in which each was first saved, so getList returns
 * them in that order even after updates.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.MediationRepository
import java.util.concurrent.ConcurrentHashMap

/** Keeps the mediators for the process, in the order they were saved. */
internal class InMemoryMediationRepository : MediationRepository {
    private val mediators = ConcurrentHashMap<String, Mediator>()
    private val order = mutableListOf<String>()

    override fun getList(): List<Mediator> = synchronized(order) { order.mapNotNull { mediators[it] } }

    override fun exists(id: String): Boolean = mediators.containsKey(id)

    override fun save(mediator: Mediator) {
        synchronized(order) {
            // Saving an existing id replaces the mediator but keeps its place, because put returns
            // the old value and the id is not appended again.
            if (mediators.put(mediator.id, mediator) == null) order.add(mediator.id)
        }
    }
}
