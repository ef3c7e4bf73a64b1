/*
 * Supplies the Google Play country code by asking the billing client for its billing config and
 * caching the first non-null answer. A mutex lets only one request run at a time, and each request
 * ends the billing connection when it finishes.
 */
package games.my.mrgs.internal.store.google

import android.content.Context
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.store.Store
import games.my.mrgs.internal.store.StoreId
import games.my.mrgs.internal.utils.unwrapCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleStore(val context: Context) : Store {
    private val lock = Mutex()
    private var countryCode: String? = null

    /**
     * Null when the client can't be built, and then isAvailable reports false and getCountryCode
     * returns the cached null.
     */
    private val billing: BillingClient? = try {
        BillingClient(context)
    } catch (e: Exception) {
        MRGSLog.d("MRGSGoogleStore(core) couldn't create google billing: $e")
        null
    }

    override val id: StoreId
        get() = StoreId.GOOGLE_PLAY_STORE

    /**
     * Checks the cache and availability both before and after taking the lock, so callers that
     * waited behind a finished request reuse its result.
     */
    override suspend fun getCountryCode(): String? {
        if (countryCode != null) return countryCode
        if (!isAvailable()) return countryCode

        lock.withLock {
            if (countryCode != null) return countryCode
            if (!isAvailable()) return countryCode

            return try {
                // Gives up after 10 seconds, and the timeout exception is logged and rethrown
                // below.
                withTimeout(10_000L) {
                    val result = billing?.getBillingConfigAsync()
                    result?.result?.let {
                        MRGSLog.d("MRGSGoogleStore(core) getBillingConfigAsync result: ${it.responseCode}, ${it.debugMessage}")
                    }
                    result?.config?.let {
                        MRGSLog.d("MRGSGoogleStore(core) getBillingConfigAsync config: ${it.countryCode}")
                        countryCode = it.countryCode
                    }
                    countryCode
                }
            } catch (e: Throwable) {
                MRGSLog.d("Couldn't request google billing country code: ${e.unwrapCancellationException()}")
                throw e
            } finally {
                // Ends the connection after every attempt, whether it succeeded or failed, so the
                // next uncached call reconnects through withConnect. Errors from ending it are
                // ignored.
                billing?.runCatching {
                    endConnection()
                }
            }
        }
    }

    /**
     * Reads only the cache and never starts a request.
     */
    override val lasKnownCountryCode: String? get() = countryCode

    override suspend fun isAvailable(): Boolean = billing?.isAvailable() == true
}
