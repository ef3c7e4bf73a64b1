package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

/** The adapter of a promise that took no ad yet: it loads nothing and is never ready. */
internal class EmptyLoadable : Loadable {
    override var loadListener: LoadableListener? = null

    override fun load() {}

    override fun destroy() {}
}
