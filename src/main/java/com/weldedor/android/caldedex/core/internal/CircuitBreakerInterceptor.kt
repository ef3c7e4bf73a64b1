/*
 * Passes each OkHttp request straight down the chain when the global circuit-breaker toggle is
 * off, and through the shared CircuitBreaker when it is on. In guarded mode the breaker runs the
 * call and uses failureCode to decide whether a response counts as a failure. It is given
 * closeResponse as its callback for failed responses. When the breaker refuses a call, the
 * interceptor answers locally with a synthetic 995 response instead of letting the exception
 * escape.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * An [Interceptor] that guards requests with a [CircuitBreaker] when the global circuit breaker toggle is enabled.
 */
internal class CircuitBreakerInterceptor(
    private val circuitBreaker: CircuitBreaker,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return if (!CaldeDexToggles.isGlobalCircuitBreakerEnabled) {
            proceedGuarded(chain, request)
        } else try {
            circuitBreaker.execute(
                block = { proceedGuarded(chain, request) },
                onUnblockedFailure = { t -> closeResponse(t) },
                classify = { failureCode(this, it) },
            )
        } catch (e: CircuitOpenException) {
            val code = e.code
            // A null code gives the plain message. A code of 503, for example, gives "Circuit open
            // due to code: 503".
            val message = code?.toInt()?.let { "Circuit open due to code: $it" } ?: "Circuit open"
            Response.Builder()
                .code(995) // Custom code for a circuit breaker blocked request
                .message(message)
                .protocol(Protocol.HTTP_2)
                .body("".toResponseBody())
                .request(request)
                .build()
        }
    }

    private companion object {
        fun proceedGuarded(chain: Interceptor.Chain, request: Request) =
            chain.proceed(request)

        fun failureCode(interceptor: CircuitBreakerInterceptor, response: Response): Int? {
            // Null means the response is not a failure. Codes 801 and 995, including this
            // interceptor's own blocked reply, are excluded so they do not count toward tripping
            // the breaker.
            return when {
                response.isSuccessful -> null // Consider success
                response.code == 801 || response.code == 995 -> null
                else -> response.code // Consider failure
            }
        }

        fun closeResponse(response: Response) {
            response.close()
        }
    }
}
