package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener

/**
 * The monitor of the no-op ad-quality service: it watches nothing, blocks no ad and holds no
 * replacement ad, so the adapter shows its own.
 */
internal class EmptyAdQualityAdMonitor : AdQualityAdMonitor {
    override fun <T> start(adListener: T, listener: AdQualityAdMonitorListener): T = adListener

    override fun canShow(): Boolean = true

    override fun <T> getAdToShow(): T? = null
}
