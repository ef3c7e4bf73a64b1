package com.drabenex.caldedex.core.domain.adquality.domain.entities

interface AdQualityAdMonitor {
    suspend fun start(listener: AdQualityAdMonitorListener)
    /** Starts watching the ad and returns the listener to set on the network's ad: this one, wrapped or as it is. */
    fun <T> start(adListener: T, listener: AdQualityAdMonitorListener): T = adListener
    fun canShow(): Boolean
    /**
     * The caller picks T; null means nothing is available to show.
     */
    fun <T> getAdToShow(): T?
}
