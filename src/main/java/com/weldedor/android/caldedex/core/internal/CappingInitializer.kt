package com.weldedor.android.caldedex.core.internal

/** Sets capping up from the init answer's capping section. */
internal interface CappingInitializer {
    suspend fun initialize(sessionInfo: CappingConfiguration)
}
