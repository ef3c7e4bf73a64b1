/*
 * Takes the load result and the adapter's expiration details together, in one call.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo

/** Reports a loaded ad's expiration. */
internal interface AdExpirationTracker {
    fun trackExpired(loadResult: InternalLoadResult, info: AdapterExpirationInfo)
}
