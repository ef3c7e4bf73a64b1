/*
 * Asks the repository to prefetch resources once and logs any Exception to the ADS category
 * instead of passing it on.
 */
package com.braviria.internal

/**
 * Задача предзагрузки ресурсов.
 */
class PrefetchResourcesJob(private val store: AdsCenterScope) {

    private val prefetchFailedMessage = { "Couldn't prefetch resources" }

    suspend fun run() {
        try {
            store.repository.prefetchResources()
        } catch (e: Exception) {
            LogCategory.ADS.error(e, prefetchFailedMessage)
        }
    }

}
