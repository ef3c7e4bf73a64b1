/*
 * Pairs placement details with a placement name that may be null.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain

data class EnrichedPlacementDetails(
    val placementDetails: PlacementDetails,
    val placementName: String?
)
