/*
 * Reports a loss through the repository's notifyLossUrl on HashUtils.dispatcher, passing lossUrl,
 * payload, urls and adRequest; any failure is only logged.
 */
package com.braviria.internal

import kotlinx.coroutines.withContext
import org.json.JSONObject

class NotifyLossUrlJob(private val sender: AdsCenterScope, private val adRequest: AdShowMode,
                       private val lossUrl: String, private val urls: List<Any>, private val payload: JSONObject) {

    private val lossFailureMessage = { "NotifyLossUrl failed" }

    suspend fun run() {
        try {
            sender.repository.also {
                withContext(HashUtils.dispatcher.value) {
                    it.notifyLossUrl(lossUrl, payload, urls, adRequest)
                }
            }
        } catch (e: Exception) {
            LogCategory.ADS.error(e, lossFailureMessage)
        }
    }

}
