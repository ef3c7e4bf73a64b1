/*
 * Rewrites each request's host to the provider's selected host, sending API hosts to the API host
 * and others to the current host. Any IOException from the chain is reported to the provider and
 * then rethrown.
 */
package games.my.mrgs.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import games.my.mrgs.MRGSLog
import java.io.IOException

@RestrictTo(LIBRARY_GROUP)
class HostSwapInterceptor(
    val provider: HostProvider = HostProvider.instance
) : Interceptor {

    /*
     * Выполняет запрос; при IOException сообщает провайдеру о сбое
     * и пробрасывает исключение дальше
     */
    private fun proceed(chain: Interceptor.Chain, request: HttpRequest): HttpResponse {
        var doFinish = false
        try {
            return chain.proceed(request).also { doFinish = true }
        } catch (e: IOException) {
            if(!doFinish) {
                // The provider receives the URL of the request that failed, which is the rewritten
                // one when a swap happened.
                provider.onHandle(request.url.toString(), e)
            }
            throw e
        }
    }

    override fun intercept(chain: Interceptor.Chain?): HttpResponse {
        if (chain == null) {
            throw NullPointerException("Chain is null")
        }
        val request = chain.request()
        if (!provider.isEnabled) {
            return chain.proceed(chain.request())
        }

        val host = request.url.host
        val currentHost = provider.currentHost
        val apiHost = provider.getCurrentApiHost()
        if (host == currentHost || host == apiHost) {
            // В самом запросе он уже поменян. Не нужно менять ещё раз.
            return proceed(chain, request)
        }

        // An API host is replaced by getCurrentApiHost() and any other host by currentHost;
        // authority() also drops any port or user info from the original URL.
        val newHost = if (ApiUtils.isApiHost(host)) {
            apiHost
        } else currentHost

        val newUrl = try {
            val oldUrl = Uri.parse(request.url().toString())
            oldUrl.buildUpon().authority(newHost).build().toString()
        } catch (e: Exception) {
            MRGSLog.error("HostSwap couldn't change host $host to $newHost")
            // A URL that cannot be rebuilt is sent unchanged rather than failing the call.
            return proceed(chain, request)
        }

        val newRequest = request.newBuilder().url(newUrl).build()
        return proceed(chain, newRequest)
    }
}
