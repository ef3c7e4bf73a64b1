package com.drabenex.caldedex.mediation.melvelix.aps

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.mediation.melvelix.melveLixCategory

/**
 * Amazon APS bids for LevelPlay: the bid of an ad's APS slot would go to LevelPlay as the network data of its next
 * load. No APS bid is held in this build (the Amazon SDK isn't in it), so a slot is only logged.
 */
internal object MelveLixMediationAPS {
    fun setMelveLixAPSNetworkDataFor(apsSlotId: String?) {
        if (apsSlotId != null) CaldeDexLogger.debug(Category.melveLixCategory) { "No APS bid for slot $apsSlotId" }
    }
}
