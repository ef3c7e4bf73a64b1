/*
 * Runs a scheduled retry: it removes its own timer key from the service's retryTasks and only then
 * invokes the stored load request.
 */
package com.weldedor.android.caldedex.core.internal

private class RetryOnRetryAction(
    private val outerService: RetryService,
    private val retryKey: Timer,
    private val retryRequest: RetryLoadLambda
) : suspend () -> Unit {
    override suspend fun invoke() {
        outerService.retryTasks.remove(retryKey)
        retryRequest.invoke()
    }
}
