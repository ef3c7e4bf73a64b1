package com.weldedor.android.caldedex.core.internal

/** Keeps the analytics events until they are sent as a batch. */
internal interface EventStore {
    suspend fun save(event: BatchEvent)

    /** Sends the pending events now. */
    suspend fun flush()
}
