/*
 * Lets only one class initialize the ironSource SDK: later calls to checkInit succeed only for the
 * class that checked in first. The mutex makes checking and recording one atomic step, so
 * concurrent first calls cannot both claim it. For example, A then A succeeds, while A then B
 * returns ReInitialization, and the record is never cleared.
 */
package com.drabenex.caldedex.mediation.ironsource

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object IronSourceSdkInitChecker {

    private val mutex: Mutex = Mutex()
    private var initializedClass: Class<*>? = null

    suspend fun checkInit(clazz: Class<*>): Either<AdapterLoadError, Unit> {
        mutex.withLock {
            if (initializedClass == null) {
                // The first class that checks in is recorded as the one that initialized the SDK.
                initializedClass = clazz
                return success(Unit)
            }
            return if (initializedClass == clazz) {
                success(Unit)
            } else {
                error(AdapterLoadError.ReInitialization)
            }
        }
    }
}
