package com.weldedor.android.caldedex.core.internal

/**
 * How an instance came into a waterfall's result, as its InstanceWaterfallOrigin records it: by
 * the waterfall itself, by server or client bidding, or already loaded by an earlier request.
 */
enum class LoadStatus {
    WATERFALL_RESULT,
    SERVER_BIDDING,
    CLIENT_BIDDING,
    ALREADY_LOADED,
}
