/*
 * Wraps the ordered list of EventDetailUI rows that make up one event detail.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailsUI(
    val detailEvents: List<EventDetailUI>,
)
