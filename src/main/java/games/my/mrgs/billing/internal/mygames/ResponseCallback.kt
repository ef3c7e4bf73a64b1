/*
 * Adapts the billing API's (response, error) callback into a Result resumed on a cancellable
 * continuation. A transport error, a missing response, a non-success HTTP code and body or JSON
 * parse errors all become Result.failure, so the continuation is resumed with a value rather than
 * an exception.
 */
package games.my.mrgs.billing.internal.mygames

import games.my.mrgs.billing.internal.MyGamesRegionResult
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.utils.optional.BiConsumer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class ResponseCallback(
    private val continuation: CancellableContinuation<Result<MyGamesRegionResult>>
) : BiConsumer<HttpResponse?, Throwable?> {

    override fun accept(response: HttpResponse?, e: Throwable?) {
        deliverResult(response, e)
    }

    @Suppress("NestedBlockDepth")
    private fun deliverResult(
        response: HttpResponse?,
        e: Throwable?
    ) {
        // Ignore callback if already canceled
        if (!continuation.isActive) return
        when {
            // The transport error takes precedence; any response passed along with it is ignored.
            e != null -> continuation.resume(Result.failure(e))
            else -> {
                // requireNotNull, the body null check, JSON parsing and the HTTP error all throw
                // inside this try, and the catch turns each into Result.failure carrying that
                // exception.
                try {
                    requireNotNull(response)
                    if (response.isSuccessful) {
                        val serverResponse = JSONObject(response.body()!!).getJSONObject("response")
                        continuation.resume(Result.success(MyGamesRegionResult(serverResponse)))
                    } else {
                        throw MRGSHttpException(
                            response.code(),
                            "Http response error: code -${response.code()}, message - ${response.message()}"
                        )
                    }
                } catch (e2: Exception) {
                    continuation.resume(Result.failure(e2))
                }
            }
        }
    }
}
