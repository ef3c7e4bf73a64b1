package com.weldedor.android.caldedex.core.internal

/** Whether the app is in the foreground, sent lowercased as the app-status visibility. */
enum class AppVisibility {
    FOREGROUND,
    BACKGROUND,
}
