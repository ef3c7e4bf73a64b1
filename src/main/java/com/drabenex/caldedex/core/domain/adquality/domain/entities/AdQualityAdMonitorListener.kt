/*
 * Receives blocked-ad callbacks; the detailed form falls back to the simple one.
 */
package com.drabenex.caldedex.core.domain.adquality.domain.entities

interface AdQualityAdMonitorListener {
    fun onAdBlocked(info: AdQualityAdInfo) {}
    fun onAdBlocked(info: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        onAdBlocked(info)
    }
}
