/*
 * Deletes the cache's prefetch directory. It logs and returns when the directory does not exist,
 * and throws IllegalStateException when deletion fails.
 */
package com.braviria.internal

import kotlinx.coroutines.Job

internal class ClearPrefetchDir(private val cache: AdsCacheManager) {
    private companion object {
        private val prefetchDirEmptyMessage get() = "Prefetch dir is empty."
    }

    suspend fun clearPrefetchDir() {
        if (!AdsCacheManager.getPrefetchDir(cache).exists()) {
            Logger2.CORE.log { prefetchDirEmptyMessage }
            return
        }
        // A completed prefetchJob is swapped for a new, active Job before deleting; a job still
        // running is left as is.
        if (cache.prefetchJob.isCompleted) {
            cache.prefetchJob = Job()
        }
        val isSuccess = FileUtils.deleteDir(AdsCacheManager.getPrefetchDir(cache))
        if (!isSuccess) {
            throw IllegalStateException("Couldn't clear prefetch dir.")
        }
    }
}
