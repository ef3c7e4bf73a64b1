package com.drabenex.caldedex.core.domain.fullscreen.listeners

import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError

/** Hears what happens to an adapter's ad while it is shown. */
interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(error: AdapterShowError)
    fun onNetworkImpression(info: AdapterImpressionInfo = AdapterImpressionInfo())
}
