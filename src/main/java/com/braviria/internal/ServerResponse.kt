/*
 * Wraps a Ktor HttpResponse, exposing its raw body channel and a suspend helper that reads the
 * whole body as text and parses it into a JSONObject.
 */
package com.braviria.internal

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.utils.io.ByteReadChannel

import org.json.JSONObject

internal class ServerResponse(val originalResponse: HttpResponse) {

    @OptIn(io.ktor.utils.io.InternalAPI::class)
    val body: ByteReadChannel = originalResponse.rawContent

    /**
     * org.json throws JSONException when the text is not a JSON object.
     */
    suspend fun bodyAsJson(): JSONObject = JSONObject(originalResponse.bodyAsText())

    override fun toString(): String = "ServerResponse(originalResponse=$originalResponse)"
}
