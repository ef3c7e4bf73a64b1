package com.weldedor.android.caldedex.core.internal

/** How a fill of the ad repository ended for a placement. */
enum class PlacementStatus { FILLED, NO_FILL, FAILURE }
