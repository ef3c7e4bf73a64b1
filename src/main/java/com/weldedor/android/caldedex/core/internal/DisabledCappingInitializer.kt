/*
 * Capping initializer that does nothing: initialize ignores its configuration and only writes a
 * debug log saying the toggle is disabled.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class DisabledCappingInitializer : CappingInitializer {
    override suspend fun initialize(params: CappingConfiguration) {
        CaldeDexLogger.debug { "Won't initialize capping service. Toggle is disabled." }
    }
}
