/*
 * Reads consent through the repository and stores it as the repository's cached consent.
 */
package com.weldedor.android.caldedex.core.internal

internal class ConsentInformationLoader(private val repository: ConsentRepository) {

    suspend fun load() {
        repository.cachedConsent = repository.loadConsent()
    }
}
