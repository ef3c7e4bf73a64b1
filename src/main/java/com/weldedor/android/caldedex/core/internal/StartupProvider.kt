package com.weldedor.android.caldedex.core.internal

/** The process-lifecycle source (ProcessLifecycleOwner, which androidx.startup starts). */
typealias StartupProvider = LifecycleInfoProvider
