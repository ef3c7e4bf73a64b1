/*
 * Prepares the next native ad by loading an autorefresh for it, then refreshing if ready, in that
 * order.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.native_.NativeAd

internal class PrepareNextAdLambda(
    private val autorefreshManager: NativeAutorefreshManager,
    private val nativeAd: NativeAd,
) {
    suspend operator fun invoke() {
        autorefreshManager.loadAutorefresh(nativeAd)
        autorefreshManager.refreshIfReady()
    }
}
