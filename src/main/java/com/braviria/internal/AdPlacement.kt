package com.braviria.internal

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import java.net.URL
import kotlinx.coroutines.launch
import org.json.JSONObject

enum class HttpMethods { GET, POST }

/** Where a message goes: the ad server's API, or a URL of its own (the ads' tracking and loss URLs). */
enum class ServerEndpoints { API, CUSTOM_URL }

/** What a server message is made of; [buildMessage] and the other message builders fill it. */
class ServerMessageBuilder {
    var path: String = ""
    var params: MutableMap<String, Any> = mutableMapOf()
    var url: URL? = null
    var endpointType = ServerEndpoints.API
    var method = HttpMethods.POST
}

/** One message to the ad server, as its builder made it. */
class AdPlacement(build: ServerMessageBuilder.() -> Unit) {
    private val builder = ServerMessageBuilder().apply(build)
    val path = builder.path
    val params: Map<String, Any> = builder.params
    val url = builder.url
    val endpointType = builder.endpointType
    val method = builder.method

    /** The same message with these params in place of its own. */
    fun withParams(params: Map<String, Any>): AdPlacement {
        val source = this
        return AdPlacement {
            path = source.path
            this.params = params.toMutableMap()
            url = source.url
            endpointType = source.endpointType
            method = source.method
        }
    }

    override fun toString() = "AdPlacement(${url ?: path}, $params)"
}

/** An event that the SDK or an ad's template reports to the ad server. */
class AptEvent(val name: String, val id: String, val ts: Long, val params: Map<String, Any>?) : AdEvent(EventSource.JS)

/** Builds the HTTP request of a message: a JSON POST to the ad server's API, or a GET of its own URL. */
internal class RequestFactory(private val config: AppConfig) {
    fun create(placement: AdPlacement) = HttpRequestBuilder().apply {
        if (placement.endpointType == ServerEndpoints.CUSTOM_URL) {
            method = HttpMethod.Get
            val query = UrlQueryBuilder.buildQueryFromMap(placement.params, null)
            url(placement.url.toString() + if (query.isEmpty()) "" else "?$query")
        } else {
            method = if (placement.method == HttpMethods.GET) HttpMethod.Get else HttpMethod.Post
            url(config.namespace + config.urlPrefix + placement.path)
            setBody(TextContent(JSONObject(placement.params).toString(), ContentType.Application.Json))
        }
    }
}

/** Reads the server's answer: a success is the response; an HTTP error becomes the SDK's exception for its code. */
internal class ResponseFactory(private val stats: NetworkStatsProvider) {
    suspend fun parse(placement: AdPlacement, response: HttpResponse): ServerResponse {
        when (response.status.value) {
            in 200..299 -> {}
            400 -> throw BadRequestException()
            401 -> throw UnauthorizedException()
            403 -> throw ForbiddenException()
            404 -> throw NotFoundException()
            else -> throw InternalServerException()
        }
        val serverResponse = ServerResponse(response)
        if (placement.endpointType == ServerEndpoints.API) {
            ServerResponse2(serverResponse.bodyAsJson()).tsResponse.takeIf { it > 0 }?.let { stats.serverAnswered(it) }
        }
        return serverResponse
    }

    companion object {
        /** The SDK's own errors go on as they are; any other failure is wrapped. */
        fun toException(e: Exception): Exception =
            if (e is AptIoException || e is AptErrorBase) e else WrappedException(e.message, e)
    }
}

/** Reports a failed server call as an event, unless the failed call was itself an event. */
internal class ErrorDetectListener(private val eventTracker: EventTracker) : (AdPlacement, Exception) -> Unit {
    override fun invoke(placement: AdPlacement, error: Exception) {
        if (placement.path != "/v1/event") eventTracker.track("serverCallError", mapOf("path" to placement.path, "error" to error.toString()))
    }
}

/** Sends the SDK's own events to the ad server, in the SDK's scope. */
internal class EventTracker(private val executor: Lazy<HttpRequestExecutor>, private val scope: kotlinx.coroutines.CoroutineScope) {
    fun track(name: String, params: Map<String, Any>? = null) {
        val event = AptEvent(name, java.util.UUID.randomUUID().toString(), System.currentTimeMillis(), params)
        scope.launch {
            try {
                executor.value.sendRequest(eventMessage(event) {})
            } catch (e: Exception) {
                Logger.EVENT.log(e) { "Couldn't send event $name" }
            }
        }
    }
}
