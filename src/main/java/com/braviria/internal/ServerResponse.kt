package com.braviria.internal

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

import org.json.JSONObject

internal class ServerResponse(val originalResponse: HttpResponse) {

    val body: s8.b0_2 = originalResponse.e()

    /**
     * JSONObject throws JSONException if the body text is not a JSON object.
     */
    suspend fun bodyAsJson(): JSONObject = JSONObject(originalResponse.bodyAsText())

    override fun toString(): String = "ServerResponse(originalResponse=$originalResponse)"
}
