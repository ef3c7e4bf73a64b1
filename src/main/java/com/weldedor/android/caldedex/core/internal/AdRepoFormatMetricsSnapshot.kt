/*
 * Bundles a cache count with configuration, instance, starvation, flow, waterfall, retry,
 * load-demand and show-demand metrics into one immutable data-class value.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdRepoFormatMetricsSnapshot(
    val cacheCount: Int,
    val configuration: ConfigurationMetrics,
    val cache: InstancesMetrics,
    val starvation: StarvationMetrics,
    val flow: CacheFlowMetrics,
    val waterfall: WaterfallPayload,
    val retry: RetryPayload,
    val loadDemand: LoadDemandMetrics,
    val showDemand: ShowDemandPayload,
)
