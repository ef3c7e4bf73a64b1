/*
 * Sends each request with a fresh unique-id and User-Agent header, and retries it as the request's
 * own retry configuration or the interceptor's default decides. Responses are judged by
 * shouldRetry and exceptions by shouldRetryOnException, and each retry waits delayMillis. After a
 * response, the next attempt gets a new id plus headers naming the previous id and the failure.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import games.my.mrgs.MRGS
import games.my.mrgs.internal.api.HttpRequestRetry.DelayContext
import games.my.mrgs.internal.api.HttpRequestRetry.ShouldRetryContext
import games.my.mrgs.internal.utils.ThreadUtils

@RestrictTo(LIBRARY_GROUP)
internal class RetryRequestInterceptorV2(block: HttpRequestRetry.Configuration.() -> Unit = {}) : Interceptor {

    /**
     * Конфигурация повторов по умолчанию, если у запроса не задана своя.
     * */
    private val retryConfig: HttpRequestRetry.Configuration = HttpRequestRetry.Configuration().apply(block)

    /**
     * Меняет подсунутый mrgs-request-unique-id на новый, старый сохраняя в mrgs-previous-request-identifier.
     * Запишет в mrgs-previous-request-fail-reason причину неудачи предыдущей попытки
     * */
    private fun swapRequestId(request: HttpRequest, response: HttpResponse): HttpRequest {
        // Only the first mrgs-request-unique-id header is taken, and it is removed before
        // newBuilder is called; with none, the previous-identifier header is sent empty.
        val pastIdentifier =
            request.headers().find { it.first == "mrgs-request-unique-id" }?.also { request.headers.remove(it) }
        // For example, a 503 response with message Service Unavailable gives "code: 503 message:
        // Service Unavailable".
        val failReason = "code: ${response.code()} message: ${response.message()}"

        return request
            .newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())
            .addHeader("mrgs-previous-request-identifier", if (pastIdentifier != null) pastIdentifier.second else "")
            .addHeader("mrgs-previous-request-fail-reason", failReason)
            .build()
    }

    private fun withRequestId(request: HttpRequest): HttpRequest =
        request.newBuilder().addHeader("mrgs-request-unique-id", MRGS.generateUniqueId()).build()
    private fun withUserAgent(request: HttpRequest): HttpRequest =
        request.newBuilder().addHeader("User-Agent", "MRGSHTTPRequest").build()

    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        val originalRequest = chain.request()
        var request = withRequestId(withUserAgent(originalRequest))

        // A configuration attached to the request replaces the interceptor default, and the
        // predicates below receive this original request, not the rewritten one.
        val config = chain.request().retryConfiguration ?: retryConfig
        val maxRetries = config.maxRetries
        // Start is taken once, so the stamped times span all attempts and delays.
        val start = System.currentTimeMillis()

        var response: HttpResponse? = null
        var retryCount = 0
        var cause: Throwable? = null
        while (true) {
            try {
                response = chain.proceed(request)
                cause = null
                // retryCount counts retries already made, so a maxRetries of 3 allows four
                // attempts, and the last response is returned whatever its status.
                if (retryCount >= maxRetries) {
                    return response.newBuilder()
                        .startTimeDirty(start)
                        .endTimeDirty(System.currentTimeMillis())
                        .build()
                }

                val shouldRetry = config.shouldRetry
                    .invoke(ShouldRetryContext(retryCount), chain.request(), response!!)

                if (!shouldRetry) {
                    return response.newBuilder()
                        .startTimeDirty(start)
                        .endTimeDirty(System.currentTimeMillis())
                        .build()
                }
            } catch (e: Throwable) {
                cause = e
                response = null
                // An exception on the final allowed attempt, or one the predicate rejects,
                // propagates unchanged.
                if (retryCount >= maxRetries) throw e

                val shouldRetry = config.shouldRetryOnException
                    .invoke(ShouldRetryContext(retryCount), chain.request(), e)

                if (!shouldRetry) throw e
            }

            // Incrementing first makes the delay block see 1 for the first retry, so the default
            // delays are 2000, 4000 and then 8000 ms.
            retryCount++
            val delayDuration = config.delayMillis
                .invoke(DelayContext(chain.request(), response, cause), retryCount)

            ThreadUtils.sleepSafe(delayDuration)
            // An interrupt during the wait ends the retries with the last attempt's result.
            if (Thread.currentThread().isInterrupted) return response ?: throw cause!!
            // After an exception, the same request is sent again with the same id.
            if (response != null) {
                request = swapRequestId(request, response) ?: continue
            }
        }
    }
}
