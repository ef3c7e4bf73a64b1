package com.weldedor.android.caldedex.core.internal

/**
 * Data class, so snapshots compare and copy by value across all fields.
 */
internal data class AdRepoFormatMetricsSnapshot(
    val cacheCount: Int,
    val configuration: ConfigPayload,
    val cache: InstancesMetrics,
    val starvation: StarvationPayload,
    val flow: FlowPayload,
    val waterfall: WaterfallPayload,
    val retry: RetryPayload,
    val loadDemand: LoadDemandPayload,
    val showDemand: ShowDemandPayload,
)
