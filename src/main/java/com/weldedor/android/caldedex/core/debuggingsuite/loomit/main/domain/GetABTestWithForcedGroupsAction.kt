package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.domain

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.ForcedABTestUI

/** The first A/B test whose group is forced, with the mediators of that group; null when none is. */
internal class GetABTestWithForcedGroupsAction(private val abTestService: ABTestService) {
    suspend fun execute(): ForcedABTestUI? {
        val forcedGroups = abTestService.getForcedGroups()
        val abTest = abTestService.getABTests().firstOrNull { it.id in forcedGroups } ?: return null
        val group = forcedGroups.getValue(abTest.id)
        return ForcedABTestUI(
            abTestId = abTest.id,
            group = group,
            mediators = abTest.groups.firstOrNull { it.name == group }?.mediators.orEmpty(),
        )
    }
}
