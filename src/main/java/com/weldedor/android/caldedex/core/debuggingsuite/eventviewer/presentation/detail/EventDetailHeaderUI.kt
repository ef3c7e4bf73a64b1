/*
 * Carries the values for an event detail header as one EventDetailUI variant: placement,
 * timestamp, chip, mediation and network fields, with separate visibility values.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailHeaderUI(
    val uuid: String?,
    val lifecycleId: String?,
    val iconResId: Int,
    val placementId: String,
    val placementName: String?,
    val timestamp: Long,
    val chipText: Int,
    val chipTextStyle: Int,
    val mediationName: String?,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    val chipBackground: Int,
) : EventDetailUI()
