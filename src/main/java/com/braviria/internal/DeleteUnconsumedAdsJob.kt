/*
 * Asks the repository to delete the unconsumed ads once, logging any Exception to the ADS category
 * instead of passing it on.
 */
package com.braviria.internal

/**
 * Задача удаления всех неиспользованных объявлений.
 */
class DeleteUnconsumedAdsJob(private val store: AdsCenterScope) {

    private val deleteFailedMessage = { "Couldn't delete unconsumed adverts" }

    suspend fun run() {
        try {
            store.repository.deleteUnconsumed()
        } catch (e: Exception) {
            LogCategory.ADS.error(e, deleteFailedMessage)
        }
    }

}
