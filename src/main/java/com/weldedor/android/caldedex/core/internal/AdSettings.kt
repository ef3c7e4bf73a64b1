package com.weldedor.android.caldedex.core.internal

/**
 * A placement's waterfall as a [RemoteFetcher] gives it: its instances in load order
 * ([mappings]) and the auction's settings, for one ad lifecycle.
 */
internal class AdSettings(
    val context: String,
    val adLifecycle: AdLifecycle,
    val mappings: List<WaterfallAdapterConfiguration>,
    val prebidTaskTimeout: Long,
    val prebidRequestExpirationDate: Long,
    val autoRefresh: AutoRefresh,
    val serverSideBidding: Map<String, List<Any>>,
    val loadingScenario: String?,
    val initConfigOverrides: Boolean,
    val auctionWaterfallInfo: WaterfallInfo,
    /** The waterfall's id, when the server gave one; the [context] names it otherwise. */
    val waterfallId: String?,
)
