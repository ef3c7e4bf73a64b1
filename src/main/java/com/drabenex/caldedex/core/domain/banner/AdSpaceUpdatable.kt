package com.drabenex.caldedex.core.domain.banner

/**
 * AdSpace values could be updated during the lifetime of a Banner
 */
interface AdSpaceUpdatable {
    /**
     * The value may be null, so implementations must handle a missing ad space.
     */
    fun updateAdSpace(adSpace: String?)
}
