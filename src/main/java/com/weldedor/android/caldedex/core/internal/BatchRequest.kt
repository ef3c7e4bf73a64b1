package com.weldedor.android.caldedex.core.internal

/** The pending events sent as one batch at [sentAt], with the app ([context]), its behavioural stats ([deviceInfo]) and the init flags. */
internal data class BatchRequest(
    val events: List<BatchEvent>,
    val sentAt: Long,
    val context: AppDetails,
    val deviceInfo: BehavioralStatsReport2?,
    val test: Boolean,
    val verbose: Boolean,
)
