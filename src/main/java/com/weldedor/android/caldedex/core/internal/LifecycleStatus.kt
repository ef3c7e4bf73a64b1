package com.weldedor.android.caldedex.core.internal

/** The process lifecycle as LifecycleInfoProvider reports it. */
enum class LifecycleStatus {
    CREATED,
    RESUMED,
    PAUSED,
    UNKNOWN,
}
