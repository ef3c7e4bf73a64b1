package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent

/** Tracks the moments where the app could have shown a fullscreen ad. */
internal fun interface AdOpportunityEventService {
    suspend fun track(event: AdOpportunityEvent)
}
