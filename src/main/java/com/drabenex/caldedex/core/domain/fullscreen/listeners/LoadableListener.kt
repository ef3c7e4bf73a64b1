package com.drabenex.caldedex.core.domain.fullscreen.listeners

import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/** Hears how an adapter's load ended. */
interface LoadableListener {
    fun onLoaded(info: AdapterLoadInfo = AdapterLoadInfo())
    fun onFailedToLoad(error: AdapterLoadError)
}
