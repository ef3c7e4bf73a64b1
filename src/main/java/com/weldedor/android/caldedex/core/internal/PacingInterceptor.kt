/*
 * Throttles waterfall requests per placement as an OkHttp interceptor. Responses carrying pacing
 * headers are recorded in the PacingStore. Later waterfall requests for a placement the store says
 * to pace are answered locally after a sleep and never reach the network. The store is written on
 * responses and read on requests, so its state links separate calls.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class PacingInterceptor(
    private val configurationProvider: SdkSettings = SdkConfig,
    private val pacingStore: PacingStore = PacingStoreImpl(),
    private val pacer: SleepMillis = SleepMillisDefault(),
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val placementId = req.headers["x3m-placement-id"]
        // Only the last path segment is compared, so any path ending in waterfall matches.
        // waterfallDomain always evaluates to waterfall.
        val encodedDomain = req.url.encodedPath.split("/").last()
        val waterfallDomain = "caldedex/waterfall".split("/").last()

        if (placementId != null && encodedDomain == waterfallDomain) {
            val shouldPace = pacingStore.shouldPace(placementId)
            if (shouldPace) {
                CaldeDexLogger.warning(Category.pacing) { "Pacing applied sleep duration: ${configurationProvider.runtime.sleepDuration}" }
                pacer.sleep(configurationProvider.runtime.sleepDuration)
                // The 801 response with an empty body tells the caller the request was paced
                // without a network call. The sleep before it blocks the calling thread for the
                // configured duration.
                return Response.Builder()
                    .code(801)
                    .message("pacing")
                    .protocol(Protocol.HTTP_2)
                    .body("".toResponseBody())
                    .request(req).build()
            }
        }

        val response = chain.proceed(req)
        // Headers are read from every response, not only waterfall ones. Pacing is stored only
        // when both headers are present and x3m-pacing parses as a Long, so a value like 5s is
        // ignored.
        parsePacingHeaders(response.headers)?.let { (placementId, pacingTimeout) ->
            pacingStore.storePacing(placementId, pacingTimeout)
        }
        return response
    }

    private fun parsePacingHeaders(headers: Headers): Pair<String, Long>? {
        val pacingTimeout = headers["x3m-pacing"]?.toLongOrNull()
        val placementId = headers["x3m-placement-id"]
        return if (pacingTimeout != null && placementId != null) {
            CaldeDexLogger.warning(Category.pacing) { "Pacing headers: pacingTimeout = $pacingTimeout, placementId = $placementId" }
            placementId to pacingTimeout
        } else {
            null
        }
    }
}
