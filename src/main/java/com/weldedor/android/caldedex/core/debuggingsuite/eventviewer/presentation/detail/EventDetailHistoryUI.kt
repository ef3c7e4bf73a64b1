/*
 * One history entry of an event detail: number, name, instance details, and divider, background
 * and dashed-line settings.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailHistoryUI(
    val eventNumber: Int,
    val eventName: String,
    val instancesDetail: List<ViewerEventInstanceUI>,
    val topDividerVisibility: Int,
    val backgroundResId: Int,
    val showDashedLine: Boolean,
    val bottomDividerVisibility: Int,
) : EventDetailUI()
