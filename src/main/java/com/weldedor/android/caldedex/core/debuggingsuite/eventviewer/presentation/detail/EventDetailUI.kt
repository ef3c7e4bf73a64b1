package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

/** A row of the event detail screen: a placement's header or one of its history entries. */
internal sealed class EventDetailUI
