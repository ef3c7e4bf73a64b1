package com.drabenex.caldedex.core.domain.mediation

import com.drabenex.caldedex.core.api.entities.AppEvent

/** A network that hears the app's own events. */
interface MediationAdapterEventTracker {
    fun trackEvent(event: AppEvent)
}
