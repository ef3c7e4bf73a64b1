package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.ABTestService

/** Drops the group forced for a test, so the user's own group applies from the next start. */
internal class ResetABTestGroup(private val abTestService: ABTestService) {
    suspend fun execute(abTestId: Int) {
        abTestService.resetGroup(abTestId)
    }
}
