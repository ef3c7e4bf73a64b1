/*
 * Batches log lines and posts them over HTTP: log() sends each message into the LogsBuffer
 * channel, and a coroutine driven by a five-second ticker flushes the buffer and posts any
 * non-empty batch as newline-joined plain text. The init block creates one supervisor scope on
 * Dispatchers.Default and shares it between the LogsBuffer and the flush loop, which keeps running
 * while that scope is active.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.weldedor.android.caldedex.core.internal.LogsBuffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.create

internal class PapertrailLogger(
    private val baseUrl: String,
    private val authorization: String,
    client: OkHttpClient
) {

    private val logBuffer: LogsBuffer
    private val api: PapertrailApi

    init {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        logBuffer = LogsBuffer(scope)

        api = Retrofit.Builder()
            .baseUrl(if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl)
            .client(client)
            .build()
            .create()

        // Flushes the buffered logs on every tick
        val tickerChannel = ticker(delayMillis = 5000)
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            tickerChannel.consumeEach {
                val logs = logBuffer.flush()
                if (logs.isNotEmpty()) {
                    try {
                        sendLogs(logs)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Keep ticking; later batches are still sent.
                    }
                }
            }
        }
    }

    private suspend fun sendLogs(logs: List<String>) {
        val logsString = logs.joinToString(separator = "\n")
        val requestBody = logsString.toRequestBody("text/plain".toMediaType())
        // Trailing slash is dropped for the request URL, so a base of "host/path/" is posted to
        // "host/path".
        val endpoint = if (baseUrl.endsWith("/")) baseUrl.removeSuffix("/") else baseUrl
        api.postLogs(
            baseUrl = endpoint,
            token = authorization,
            logs = requestBody
        )
    }

    /**
     * Only enqueues the message; it is sent over the network on a later tick.
     */
    suspend fun log(message: String) {
        logBuffer.channel.send(LogsBuffer.LogMessage(message))
    }

    companion object
}
