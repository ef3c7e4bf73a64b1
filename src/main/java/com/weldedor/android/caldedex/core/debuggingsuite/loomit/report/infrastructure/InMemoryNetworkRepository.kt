/*
 * Keeps networks in a process-local list keyed by id, where save inserts or replaces and both
 * queries return name-sorted copies.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Network

internal class InMemoryNetworkRepository : NetworkRepository {
    private val networks: MutableList<Network> = mutableListOf()

    /**
     * Sorting on the lowercased name ignores case, so "alpha" comes before "Beta".
     */
    override fun list(): List<Network> =
        networks.sortedBy {
            it.name.lowercase()
        }.toList()

    override fun listById(ids: List<String>): List<Network> =
        networks
            .filter { ids.contains(it.id) }
            .sortedBy {
                it.name.lowercase()
            }.toList()

    override fun save(list: List<Network>) {
        list.forEach { network ->
            val index = networks.indexOfFirst { it.id == network.id }
            // A known id is replaced in place and keeps its position, and an unknown id is
            // appended. Duplicate ids within one call therefore end up as the last one.
            if (index != -1) {
                networks[index] = network
            } else {
                networks.add(network)
            }
        }
    }
}
