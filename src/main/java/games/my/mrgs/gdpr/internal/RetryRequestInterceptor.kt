/*
 * Repeats an HTTP request while the response is null or has a status other than 200, 400 or 404.
 * It makes up to maxTries extra attempts after the first call, waiting 3 s, then 6 s, then 9 s,
 * and so on. For example, maxTries 2 sends at most three requests. With maxTries 0 or less, only
 * the first call is made.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.Interceptor
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RetryRequestInterceptor(private val maxTries: Int) : Interceptor {

    private val defaultRetryDelay = TimeUnit.SECONDS.toMillis(3)

    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        var response = chain.proceed(chain.request())

        @Suppress("LoopWithTooManyJumpStatements")
        for (i in 0 until maxTries) {
            if (canRetry(response).not()) break

            try {
                // An interrupt cuts the wait short and ends the retries.
                Thread.sleep(defaultRetryDelay * (i + 1))
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so that callers still see the interruption. The last
                // response received is then returned.
                Thread.currentThread().interrupt()
                break
            }
            response = chain.proceed(chain.request())
        }
        return response!!
    }

    private fun canRetry(response: HttpResponse?): Boolean {
        // A null response counts as retryable, while 400 and 404 are treated as final just like
        // 200.
        if (response == null) return true
        return when (response.code()) {
            200, 400, 404 -> false
            else -> true
        }
    }
}
