package com.drabenex.caldedex.core.domain.adquality.domain.entities

interface AdQualityAdMonitor {
    suspend fun start(listener: AdQualityAdMonitorListener)
    fun canShow(): Boolean
    /**
     * The caller picks T; null means nothing is available to show.
     */
    fun <T> getAdToShow(): T?
}
