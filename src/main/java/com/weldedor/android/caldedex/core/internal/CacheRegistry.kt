package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The parts to tell when a new SDK session begins.
 */
internal class CacheRegistry {
    @JvmField
    val listeners: MutableSet<Refreshable> = ConcurrentHashMap.newKeySet()

    fun registerObserver(listener: Refreshable) {
        listeners.add(listener)
    }
}
