/*
 * Builds Mediator records, stores them and reads them back, running repository work on the IO
 * context from the provider. save stops early when the repository already holds the mediator's id.
 * Otherwise it maps each network through the mapper and picks a debugger and an icon from the
 * class names by one fixed priority. It then derives the mediator's own adapter status and saves a
 * copy with those four fields filled in.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.AdapterStatus
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.MediationRepository
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import kotlinx.coroutines.withContext

internal class MediationService(
    private val repository: MediationRepository,
    private val mapper: AdapterStatusMapperService,
    private val contextProvider: CoroutineContextProvider,
) {

    // Mediators are matched in priority order: MAX, MelveLix, FairBid, AdMob, X3M.
    private fun getMediatorDebugger(classNames: List<String>): MediatorDebugger? = run {
        // Each pass checks every class name before moving to the next mediator, so priority beats
        // list order. A name matching MELVELIX that comes before a name matching MAX still yields
        // MAX.
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                // return@run leaves the whole run block, not just the forEach lambda, so the first
                // hit ends the search. Only the entry equal to MAX can return here, so this pass
                // in effect tests MAX.className alone.
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.MAX) return@run MediatorDebugger.MAX
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.MELVELIX) return@run MediatorDebugger.MELVELIX
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.FAIRBID) return@run MediatorDebugger.FAIRBID
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.ADMOB) return@run MediatorDebugger.ADMOB
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.X3M) return@run MediatorDebugger.X3M
            }
        }
        // Reached when no class name contains any of the five className values, which includes an
        // empty list.
        null
    }

    /**
     * Uses the same pass order as getMediatorDebugger, so for the same names the icon matches the
     * chosen debugger, but no match gives MediatorIcon.NONE instead of null. Example: names
     * matching both ADMOB and X3M give ADMOB and MediatorIcon.ADMOB.
     */
    private fun getMediatorIcon(classNames: List<String>): MediatorIcon = run {
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.MAX) return@run MediatorIcon.MAX
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.MELVELIX) return@run MediatorIcon.MELVELIX
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.FAIRBID) return@run MediatorIcon.FAIRBID
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.ADMOB) return@run MediatorIcon.ADMOB
            }
        }
        classNames.forEach { clazz ->
            MediatorDebugger.entries.forEach {
                if (clazz.contains(it.className, ignoreCase = true) && it == MediatorDebugger.X3M) return@run MediatorIcon.X3M
            }
        }
        MediatorIcon.NONE
    }

    /**
     * Calls the mapper for one adapter at a time in list order, and null results are kept, so the
     * output has one entry per input adapter.
     */
    private suspend fun mapNetworAdapterStatus(adapters: List<AdapterInformation>): List<AdapterStatus?> =
        adapters.map { mapper.mapStatus(it) }

    suspend fun getList(): List<Mediator> = withContext(contextProvider.IO) {
        repository.getList()
    }

    // The X3M mediator reports its own SDK version instead of going through the mapper.
    private suspend fun getMediatorAdapterStatus(
        information: AdapterInformation,
        debugger: MediatorDebugger?,
    ): AdapterStatus? =
        if (debugger == MediatorDebugger.X3M) {
            // The id is copied from the input, and adapterVersion is left empty.
            AdapterStatus.Successful(
                id = information.id,
                sdkVersion = "1.171.0",
                adapterVersion = "",
            )
        } else {
            // Every other case, including a null debugger, defers to the mapper, which may itself
            // return null.
            mapper.mapStatus(information)
        }

    suspend fun save(mediator: Mediator, information: AdapterInformation, networks: List<AdapterInformation>) {
        withContext(contextProvider.IO) {
            // Checked before any mapping, so a second save for the same id keeps the stored record
            // and makes no mapper calls.
            if (repository.exists(mediator.id)) return@withContext

            val networkStatus = mapNetworAdapterStatus(networks)
            // The debugger must be known before the mediator's own status is built, because it
            // decides the X3M branch.
            val debugger = getMediatorDebugger(information.classnames)
            val icon = getMediatorIcon(information.classnames)
            val adapterStatus = getMediatorAdapterStatus(information, debugger)

            // Fields other than these four keep their values from the passed mediator.
            val newMediator = mediator.copy(
                icon = icon,
                adapterStatus = adapterStatus,
                networks = networkStatus,
                debugger = debugger,
            )
            repository.save(newMediator)
        }
    }
}
