package com.drabenex.caldedex.mediation.applovin.max.aps

/**
 * Amazon APS bids for MAX: the stored bid of an ad's APS slot would go to MAX as a local extra of its next load. No APS
 * bid is held in this build (the Amazon SDK isn't in it), so there is none to hand on.
 */
internal object MaxMediationAPS {
    fun popResponseFor(apsSlotId: String): Pair<String, Any?>? = null
}
