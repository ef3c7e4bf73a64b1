/*
 * Routes one AdShowResult to the matching AdapterShowListener callback. For ImpressionRecorded,
 * the impression info is passed on when present, and when it is null the no-argument
 * onNetworkImpression overload is called instead.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener

fun AdapterShowListener.dispatchShowEvent(result: AdShowResult) {
    when (result) {
        AdShowResult.Clicked -> onClicked()
        is AdShowResult.FailedToShow -> onFailedToShow(result.adapterShowError)
        is AdShowResult.ImpressionRecorded -> result.impressionInfo?.let { onNetworkImpression(it) } ?: onNetworkImpression()
        AdShowResult.Dismissed -> onDismissed()
        AdShowResult.Shown -> onShowed()
    }
}
