package com.weldedor.android.caldedex.core.internal

/** The app's state sent with the init and waterfall requests as app_status. */
data class AppInfo2(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFreePercentage: Int?,
    val memoryAppThreshold: Int?,
    val lastExitReason: String?,
)
