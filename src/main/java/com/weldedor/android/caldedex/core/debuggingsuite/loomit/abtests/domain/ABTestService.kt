package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain

/** The A/B test groups forced in the debugging suite; the init request carries them. */
class ABTestService {
    /** Null while no group is forced. */
    @Volatile
    var debugging: Debugging? = null
}
