package com.weldedor.android.caldedex.core.internal

/** Whether an ad's configuration has auto-refresh on, as AdConfiguration carries it. */
internal enum class AutorefreshState {
    On,
    Off,
}
