/*
 * Pairs a viewer event with a placement name that may be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

data class EnrichedViewerEvent(
    val event: ViewerEvent,
    val placementName: String?
)
