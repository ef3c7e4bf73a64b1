/*
 * Watches a reference queue on a background coroutine. For each reference the garbage collector
 * enqueues, it removes the reference's metadata from the map and passes it to onCollected.
 * Metadata is delivered only for references created with referenceQueue and stored as keys in
 * references.
 */
package com.weldedor.android.caldedex.core.internal

import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

class WeakReferenceCleaner(
    scope: CoroutineScope,
    val onCollected: (GcMetadata) -> Unit,
) {

    data class GcMetadata(
        val adId: String,
        val networkName: String,
        val placementId: String,
        val adCacheTypeKey: String,
        val removalReason: String,
        val removedAtUptimeSeconds: Long,
    )

    val referenceQueue = ReferenceQueue<Any>()

    /**
     * Entries are removed on the cleanup coroutine, away from the caller's thread, so the map must
     * tolerate concurrent access.
     */
    val references = ConcurrentHashMap<Reference<out Any>, GcMetadata>()

    init {
        scope.launch(Dispatchers.Default) {
            // isActive is checked between batches; cancelling the scope interrupts the blocking
            // remove(), which waits on an IO thread.
            while (isActive) {
                // Block until a reference is collected, then drain all pending
                val first = runInterruptible(Dispatchers.IO) { referenceQueue.remove() }
                drainReference(first)
                // After one blocking remove, non-blocking polls drain the rest of the batch before
                // isActive is checked again.
                while (true) {
                    val ref = referenceQueue.poll() ?: break
                    drainReference(ref)
                }
            }
        }
    }

    private fun drainReference(ref: Reference<out Any>) {
        // An unknown or already handled reference returns null here, so each metadata is delivered
        // at most once.
        val metadata = references.remove(ref) ?: return
        // onCollected runs on a Default dispatcher thread, not the caller's thread.
        onCollected(metadata)
    }
}
