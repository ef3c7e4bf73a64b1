/*
 * Keeps the process-wide MediationNetworkMappings.mappings up to date. initializeMappings sets it
 * from fresh mappings and persists them when the cache toggle is on. reportInitFailure replaces it
 * with whatever the repository loads. Both write the same shared holder, so the last call wins,
 * and mediationNetworkMappings reads that holder back.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

class MediationNetworkMappingService internal constructor(
    private val mappingRepository: MediationNetworkMappingRepository
) {
    internal suspend fun initializeMappings(
        mappings: Map<String, MediationNetworkMapping>
    ) {
        CaldeDexLogger.debug(Category.initTag) { updateMappingsMessage(mappings) }
        // The holder is set before saving, so readers see the new mappings even if the save
        // suspends or throws.
        MediationNetworkMappings.mappings = mappings
        // With the toggle off nothing is saved, so a later reportInitFailure loads whatever an
        // earlier run stored.
        if (CaldeDexToggles.mediationNameMappingsCacheEnabled) {
            mappingRepository.save(mappings)
        }
    }

    /**
     * After a failed init no mappings came from the server, so the saved ones are used.
     */
    suspend fun reportInitFailure() {
        val loadMappings = mappingRepository.load()
        MediationNetworkMappings.mappings = loadMappings
        CaldeDexLogger.debug(Category.initTag) { restoreMappingsMessage(loadMappings) }
    }

    /**
     * Reads the shared holder, not the repository, so it reflects the most recent initialize or
     * restore call.
     */
    internal fun mediationNetworkMappings(): Map<String, MediationNetworkMapping> =
        MediationNetworkMappings.mappings

    companion object {
        private fun updateMappingsMessage(mappings: Map<String, MediationNetworkMapping>) =
            "MediationNetworkMappingService#initializeMappings: $mappings"

        private fun restoreMappingsMessage(mappings: Map<String, MediationNetworkMapping>) =
            "MediationNetworkMappingService#reportInitFailure: $mappings"
    }
}
