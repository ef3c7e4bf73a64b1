/*
 * Suspends while the use case collects the given placement request.
 */
package com.braviria.internal

class RunUseCaseCoroutine(
    val useCase: AdUseCase,
    val request: AdPlacement
) {
    suspend fun run() {
        useCase.collect(request)
    }
}
