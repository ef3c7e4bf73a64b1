package com.braviria.internal

import com.braviria.ads.AdRequest
import com.braviria.internal.ads.AdSystem
import com.braviria.internal.utils.mediationNetwork
import org.json.JSONObject

/** Asks the ad server for an ad of a format, with the request's data; the answer's ad is its HTML template. */
class AdUseCase internal constructor(private val executor: Lazy<HttpRequestExecutor>) {
    suspend fun load(adType: AdType, request: AdRequest): JSONObject {
        val message = adMessage(request.mediationNetwork ?: AdSystem.APP, adType) { params.putAll(request.additionalData) }
        val answer = executor.value.sendRequest(message).bodyAsJson()
        return answer.optJSONObject("ad") ?: throw NotFoundException()
    }

    suspend fun collect(request: AdPlacement) {
        executor.value.sendRequest(request)
    }
}
