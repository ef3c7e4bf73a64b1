/*
 * Holds the process-wide ad quality service, a no-op one until set within this module.
 */
package com.drabenex.caldedex.core.domain.adquality.infrastructure.service

import com.drabenex.caldedex.core.domain.adquality.domain.service.AdQualityService

object AdQualityServiceProvider {
    var service: AdQualityService = EmptyAdQualityService()
        internal set

    @Volatile
    internal var name: String = ""
}
