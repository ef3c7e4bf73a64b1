/*
 * Sends the initialization request once connectivity is available. Any user context held by the
 * fallback is copied into DTO form and sent along with the request through the network source's
 * find.
 */
package com.weldedor.android.caldedex.core.internal

internal class InitResponseFetch(
    private val repository: InitializationRepositoryDefault,
    private val request: InitializationRequest
) {
    suspend fun fetch(): InitResponse {
        repository.waitForConnectivity()
        val dto = repository.network
        val fallback = repository.fallback

        // With no fallback, or no stored context, this stays null and the request goes out without
        // user context.
        val userContextDto = fallback
            ?.userContext()
            ?.let { context ->
                UserContextDto(
                    values = context.values.map { item ->
                        UserContextItemDto(
                            encoding = item.encoding,
                            version = item.version,
                            hash = item.hash,
                            data = item.data
                        )
                    }
                )
            }
        return dto.find(InitializationRequestDto.fromRequest(request, userContextDto))
    }
}
