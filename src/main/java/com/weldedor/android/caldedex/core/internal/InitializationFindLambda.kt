/*
 * Fetches the initialization response through the client's retry helper and applies its side
 * effects before returning it. Toggles come from the result wrapper. Bidding partner names are
 * saved to cachedToggles. The remote user context is saved to the configuration cache only when
 * that cache exists.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal suspend fun find(client: InitRetryClient, request: InitializationRequest): InitializationResponse {
    val result = client.retryWithBackoff(
        maxRetries = 2,
        initialDelay = 2000L,
        block = InitResponseFetch(client, request),
    )

    val networkToggles = result.suppressedToggles

    // Internal toggles from the response are applied only when the check is off
    if (!client.restResponseLogger.isEnabled()) {
        CaldeDexToggles.setInternalToggles(networkToggles)
        InitRetryClient.logToggles()
    }

    val response = result.value

    // Only partners in client or server bidding mode are kept. If none match, an empty list is
    // saved.
    val clientAdapters = response.partners
        .filter { it.mode == AdapterMode.CLIENT_BIDDING || it.mode == AdapterMode.SERVER_BIDDING }
        .map { it.name }

    client.cachedToggles.saveInstances(ArrayList(clientAdapters))

    client.configurationRestCache?.save(result.remoteUserContext?.toModel())

    return response
}
