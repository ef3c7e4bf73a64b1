package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain

/**
 * What the SDK's requests tell the backend for debugging: the A/B test groups forced from the
 * debugging suite, and whether to leave out excluded endpoints.
 */
data class Debugging(
    val targetedABs: List<TargetedAB>,
    val excludeEps: Boolean = false,
) {
    /** One A/B test and the group forced for it. */
    data class TargetedAB(val id: Int, val group: String)
}
