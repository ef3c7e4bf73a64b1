/*
 * Intercepts OkHttp calls while the tracking toggle is on and times each call with the injected
 * clock. It subtracts the server-reported time in the x3m-pt header from that duration to get a
 * round-trip time and stores the metric in a shared StateHolder. Each later request carries the
 * most recently stored metric as an x3m-rtt header. With the toggle off, requests proceed
 * unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import android.os.SystemClock
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Elapsed realtime keeps counting through deep sleep and is unaffected by wall-clock changes.
 */
private fun currentElapsedMillis(): Long = SystemClock.elapsedRealtime()

/**
 * By default every instance shares RoundTripMetricStore. A replacement clock makes the measured
 * durations deterministic.
 */
internal class RoundTripLatencyInterceptor @JvmOverloads constructor(
    private val metricStore: StateHolder = RoundTripMetricStore,
    private val clock: () -> Long = ::currentElapsedMillis
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!CaldeDexToggles.roundTripLatencyTrackingEnabled)
            return chain.proceed(chain.request())

        val request = buildRequest(chain)
        val requestStart = clock()
        val response = chain.proceed(request)
        val responseStart = clock()
        recordRoundTrip(response, request, responseStart - requestStart)
        return response
    }

    private fun buildRequest(chain: Interceptor.Chain): Request {
        val existing = metricStore.state
        // The header has the form rtt|total|path, such as 40|120|config. No header is added while
        // the store holds no metric.
        val headerValue = existing?.let { "${it.roundTripTime}|${it.totalTime}|${it.pathSuffix}" }

        return chain.request().newBuilder()
            .apply {
                if (headerValue != null) {
                    CaldeDexLogger.debug(RoundTripLogCategories.roundTripDebugCategory) { describeConsumedMetric(headerValue, this@RoundTripLatencyInterceptor, chain) }
                    header("x3m-rtt", headerValue)
                }
            }
            .build()
    }

    private fun recordRoundTrip(
        response: Response,
        request: Request,
        measuredLatency: Long
    ) {
        // A response without a numeric x3m-pt header records nothing and leaves the stored metric
        // as it was.
        val prevTotalTime = response.header("x3m-pt")?.toLongOrNull() ?: return

        val path = request.url.pathSegments.lastOrNull { it.isNotEmpty() }.orEmpty()

        // For example, 120 ms measured minus 80 ms reported gives 40. If the reported time exceeds
        // the measured time, the result clamps to 0.
        val rtt = (measuredLatency - prevTotalTime).coerceAtLeast(0)

        val rttMetric = RoundTripMetric(rtt, measuredLatency, path)
        CaldeDexLogger.debug(RoundTripLogCategories.roundTripDebugCategory) { describeMetric(rttMetric) }
        CaldeDexLogger.info(RoundTripLogCategories.roundTripCategory) { toJson(rttMetric) }
        metricStore.setState(rttMetric)
    }

    companion object {
        private fun describeMetric(rttMetric: RoundTripMetric): String {
            return "Adding round trip metric $rttMetric"
        }

        private fun describeConsumedMetric(headerValue: String, interceptor: RoundTripLatencyInterceptor, chain: Interceptor.Chain): String {
            return "Consuming metric $headerValue for path ${chain.request().url.pathSegments.lastOrNull { it.isNotEmpty() }.orEmpty()}"
        }

        private fun toJson(rttMetric: RoundTripMetric): String {
            val jsonObject = JSONObject()
            jsonObject.put("rtt", rttMetric.roundTripTime)
            jsonObject.put("tt", rttMetric.totalTime)
            jsonObject.put("p", rttMetric.pathSuffix)
            return jsonObject.toString()
        }
    }
}
