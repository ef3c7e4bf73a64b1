/*
 * Bridges the callback-based RestClient to coroutines. A request is built from a builder block,
 * and its enqueued call resumes the suspended caller with either the response or the IOException.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@RestrictTo(LIBRARY_GROUP)
internal fun HttpRequest(block: HttpRequest.Builder.() -> Unit): HttpRequest {
    val builder = HttpRequest.Builder()
    builder.block()
    return builder.build()
}

public suspend fun RestClient.request(block: HttpRequest.Builder.() -> Unit): HttpResponse {
    return request(this, HttpRequest(block))
}

@RestrictTo(LIBRARY_GROUP)
public suspend fun request(client: RestClient, request: HttpRequest): HttpResponse =
    suspendCancellableCoroutine { cont ->
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (cont.isActive) cont.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: HttpResponse) {
                // Once the coroutine is no longer active, a late result is dropped instead of
                // resuming a completed continuation.
                if (!cont.isActive) return
                cont.resume(response)
            }
        })
    }
