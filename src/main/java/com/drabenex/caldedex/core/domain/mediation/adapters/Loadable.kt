package com.drabenex.caldedex.core.domain.mediation.adapters

import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener

/** An adapter that loads one ad of a network and reports to its load listener. */
interface Loadable {
    var loadListener: LoadableListener?
    fun load()
    fun destroy()
}
