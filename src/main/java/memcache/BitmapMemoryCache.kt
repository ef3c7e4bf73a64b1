/*
 * Keeps bitmaps for Coil memory-cache keys through weak references only, so the cache never keeps
 * a bitmap alive by itself. Each key maps to a list of entries ordered from largest size to
 * smallest, and get returns the first one whose bitmap still exists. Every get and put counts
 * toward a periodic sweep that drops collected entries and empty keys, and low-memory trim signals
 * trigger the same sweep.
 */
package memcache

import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.graphics.Bitmap
import coil.memory.MemoryCache
import java.lang.ref.WeakReference

class BitmapMemoryCache : MemoryCacheStore {
    private var putCount = 0
    private val cache = LinkedHashMap<MemoryCache.Key, ArrayList<Entry>>()

    private fun maybeTrim() {
        // The counter runs 0 to 9 without sweeping, so the 11th call sweeps, and removeCollected
        // resets the counter to 0.
        if (putCount++ < CHECK_AFTER) return
        removeCollected()
    }

    @Synchronized
    override fun trimMemory(level: Int) {
        // TRIM_MEMORY_UI_HIDDEN is excluded even though its level is above
        // TRIM_MEMORY_RUNNING_LOW.
        if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
            removeCollected()
        }
    }

    @Synchronized
    override fun get(key: MemoryCache.Key): MemoryCache.Value? {
        val entries = cache[key] ?: return null

        var result: MemoryCache.Value? = null
        for (i in entries.indices) {
            val entry = entries[i]
            val bitmap = entry.reference.get()
            val value = bitmap?.let { MemoryCache.Value(it, entry.extras) }
            if (value != null) {
                result = value
                break
            }
        }

        maybeTrim()
        return result
    }

    @Synchronized
    override fun put(
        key: MemoryCache.Key,
        bitmap: Bitmap,
        extras: Map<String, Any>,
        size: Int
    ) {
        val entries = cache.getOrPut(key) { ArrayList() }
        val weakBitmap = WeakReference(bitmap)
        val bitmapHash = System.identityHashCode(bitmap)
        val newEntry = Entry(bitmapHash, weakBitmap, extras, size)

        for (index in entries.indices) {
            val entry = entries[index]
            when {
                // Skipping larger entries places the new one before the first entry of equal or
                // smaller size, e.g. sizes [300,100] plus 200 gives [300,200,100]; if that slot
                // already holds the same bitmap, the entry is replaced instead.
                size < entry.size -> {
                    continue
                }

                entry.identityHash == bitmapHash && entry.reference.get() === bitmap -> {
                    entries[index] = newEntry
                }

                else -> {
                    entries.add(index, newEntry)
                }
            }
            maybeTrim()
            return
        }

        entries.add(newEntry)
        maybeTrim()
    }

    fun removeCollected() {
        putCount = 0

        val iterator = cache.values.iterator()
        while (iterator.hasNext()) {
            val entries = iterator.next()
            if (entries.size <= 1) {
                val entry = entries.firstOrNull()
                val bitmap = entry?.reference?.get()
                if (bitmap == null) {
                    iterator.remove()
                }
            } else {
                var numRemoved = 0
                for (i in 0 until entries.size) {
                    // Subtracting numRemoved offsets the shift after each removeAt, e.g. [dead,
                    // live, dead] removes index 0, then keeps index 0, then removes index 1.
                    val index = i - numRemoved
                    val value = entries[index]
                    if (value.reference.get() == null) {
                        entries.removeAt(index)
                        numRemoved++
                    }
                }
                if (entries.isEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    companion object {
        private const val CHECK_AFTER = 10
    }

    class Entry(
        val identityHash: Int,
        val reference: WeakReference<Bitmap>,
        val extras: Map<String, Any>,
        val size: Int
    )
}
