/*
 * Builds one report entry per mediation. It loads the mediation list, then fetches the network
 * records for every referenced network id in a single repository call, and finally joins each
 * mediation's networks against those records to build UI models. Null network entries are dropped
 * both before the id lookup and before the join. Per-network SDK versions are filled in only for
 * mediations whose debugger is X3M.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.toAdapterVersion
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.toMissingAdapter
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.toSdkVersion

internal class GetMediationsInfo(
    private val mediationService: MediationService,
    private val networkRepository: NetworkRepository
) {
    suspend fun execute(): List<MediationInfoUI> {
        val mediationsList = mediationService.getList()
        val networksList = mediationsList.flatMap { it.networks.filterNotNull() }
        // Ids are deduplicated, so a network shared by several mediations is requested once;
        // mediations listing [a, b] and [b, c] ask for [a, b, c].
        val networks = networkRepository.listById(
            networksList.map { it.id }.distinct()
        )
        // The result keeps the order of mediationService.getList().
        return mediationsList.map { mediation ->
            val sdkInitialized =
                mediation.debugger == MediatorDebugger.X3M

            MediationInfoUI(
                name = mediation.name,
                sdkVersion = mediation.adapterStatus.toSdkVersion(),
                adapterVersion = mediation.adapterStatus.toAdapterVersion(),
                missingAdapter = mediation.adapterStatus.toMissingAdapter(),
                icon = mediation.icon,
                network = mediation.networks.filterNotNull().mapNotNull {
                    // Skips a network whose id the
                    // repository has no record for.
                    val network = networks.firstOrNull { network ->
                        network.id == it.id
                    } ?: return@mapNotNull null
                    // sdkVersion is null for networks under any other debugger. missingAdapter and
                    // adapterVersion always come from the mediation's network entry, while name
                    // and icon come from the repository record, and the rows are sorted by that
                    // name.
                    NetworkInfoUI(
                        name = network.name,
                        missingAdapter = it.toMissingAdapter(),
                        sdkVersion = if (sdkInitialized) it.toSdkVersion() else null,
                        adapterVersion = it.toAdapterVersion(),
                        icon = network.imageUrl
                    )
                }.sortedBy { it.name },
                debugger = mediation.debugger
            )
        }
    }
}
