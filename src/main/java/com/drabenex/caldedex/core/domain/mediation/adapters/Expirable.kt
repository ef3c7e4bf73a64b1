package com.drabenex.caldedex.core.domain.mediation.adapters

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener

/** An adapter whose network tells when a loaded ad expires. */
interface Expirable {
    var expirationListener: AdapterExpirationListener?
}
