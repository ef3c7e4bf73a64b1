package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener

/**
 * Wraps an [AdapterExpirationListener] so that it can be set after events have been emitted.
 *
 * An expiration received while no [delegate] is set is kept and forwarded once to the next
 * [delegate] that is set.
 */
internal class ReplayOnceExpirationListener : AdapterExpirationListener {

    /**
     * The pending expiration is replayed before the field is stored, so only the first non-null
     * delegate gets it; setting null keeps it pending.
     */
    var delegate: AdapterExpirationListener? = null
        set(value) {
            val pending = pendingInfo
            if (pending != null && value != null) {
                value.onExpired(pending)
                pendingInfo = null
            }
            field = value
        }

    /**
     * Holds only the latest expiration; an earlier unsent one is overwritten.
     */
    private var pendingInfo: AdapterExpirationInfo? = null

    override fun onExpired(info: AdapterExpirationInfo) {
        val current = delegate
        if (current != null) {
            current.onExpired(info)
        } else {
            pendingInfo = info
        }
    }
}
