package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain

/** What the debugging suite asks of the requests: the A/B test groups it forces. */
data class Debugging(
    val targetedABs: List<TargetAB>,
    val excludeEps: Boolean,
) {
    data class TargetAB(val id: Int, val group: String)
}
