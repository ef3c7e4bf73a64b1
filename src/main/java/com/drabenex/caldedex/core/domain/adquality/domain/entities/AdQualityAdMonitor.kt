package com.drabenex.caldedex.core.domain.adquality.domain.entities

interface AdQualityAdMonitor {
    /**
     * Starts watching the ad: hands back the listener that the ad's network must call in place of adListener, and
     * tells listener when the ad is blocked.
     */
    fun <T> start(adListener: T, listener: AdQualityAdMonitorListener): T
    fun canShow(): Boolean
    /**
     * The caller picks T; null means nothing is available to show.
     */
    fun <T> getAdToShow(): T?
}
