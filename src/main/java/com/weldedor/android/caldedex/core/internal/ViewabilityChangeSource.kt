package com.weldedor.android.caldedex.core.internal

/** Whether the app (or a view) is seen: shown or hidden. */
internal enum class ViewabilityChangeSource { VIEW_VISIBLE, VIEW_HIDDEN }
