/*
 * Wraps TransferManager.requestAsync in a suspending call: the request is sent with a callback
 * that resumes the coroutine with the HttpResponse on success and rethrows the IOException at the
 * suspension point on failure.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.Call
import games.my.mrgs.internal.api.Callback
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Throws(IOException::class)
suspend inline fun HttpRequest.makeHttpRequest(): HttpResponse = suspendCancellableCoroutine { continuation ->
    val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Checking isActive skips resuming a continuation that is already cancelled or
            // completed, so a late callback is dropped.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }

        override fun onResponse(call: Call, response: HttpResponse) {
            if (continuation.isActive) {
                continuation.resume(response)
            }
        }
    }

    TransferManager.requestAsync(this, callback)
}
