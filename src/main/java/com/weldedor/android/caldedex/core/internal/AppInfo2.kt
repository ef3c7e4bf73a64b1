package com.weldedor.android.caldedex.core.internal

/** The app's state as the requests report it: visibility, ready partners, memory, last exit. */
internal class AppInfo2(
    val state: String,
    val networks: List<String>?,
    val memoryUsage: Int?,
    val memoryFreePercentage: Int?,
    val memoryMax: Int?,
    val exitReasonKey: String?,
)
