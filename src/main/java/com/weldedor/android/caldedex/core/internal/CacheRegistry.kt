package com.weldedor.android.caldedex.core.internal

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The current SDK session and the parts to tell when a new one begins. SdkConfig.currentConfig
 * points at it, so the session's name is what SdkConfig gives out.
 */
internal class CacheRegistry {
    @JvmField
    val listeners: MutableSet<Refreshable> = ConcurrentHashMap.newKeySet()

    @JvmField
    val metadata = Metadata()

    fun registerObserver(listener: Refreshable) {
        listeners.add(listener)
    }

    /** The current segmentation session, which begins with the process. */
    private val currentBid = SessionBid(UUID.randomUUID().toString(), System.currentTimeMillis())

    fun getCurrentBidId(): SessionBid = currentBid

    /** The session's name (its id); null until a session begins. */
    class Metadata {
        @Volatile
        @JvmField
        var name: String? = null
    }
}
