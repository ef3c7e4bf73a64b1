/*
 * Answers two region-availability questions for MyGames billing, each with its own in-memory
 * cache. The callback path collects consumers in a shared list. One coroutine at a time holds
 * requestMutex to query the API with the store country code from DeviceUtils. It then hands the
 * parsed flag, or a SharedPreferences fallback, to every waiting consumer on the main thread. The
 * suspend path keys one cached result on the lowercased store and custom country codes, runs API
 * calls one at a time under cacheMutex, and caches successes only.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.SharedPreferences
import androidx.annotation.RestrictTo
import androidx.core.content.edit
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import games.my.mrgs.billing.internal.MyGamesRegionResult
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.store.CountryStoreProvider
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.utils.optional.BiConsumer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Locale
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MyGamesAvailabilityManager(
    private val billingApi: MyGamesBillingApi,
    private val billingPrefs: SharedPreferences
) {

    /**
     * Cache key for requestRegionAvailability; both codes are lowercased with Locale.ROOT before
     * it is built, so "US" and "us" map to the same entry.
     */
    private data class RequestKey(
        val countryCode: String?,
        val customCountryCode: String?
    )

    /**
     * Set only after a successful network answer; a value read back from preferences after a
     * failure is not stored here, so the next call queries the API again.
     */
    private var cachedAvailable: Boolean? = null
    /**
     * Holds one entry only, so a request with a different key replaces it; read without a lock on
     * the fast path and written under cacheMutex.
     */
    @Volatile
    private var cachedRegionResult: Pair<RequestKey, MyGamesRegionResult>? = null

    /**
     * Callbacks waiting for the current availability request; filled under consumersMutex and
     * emptied all at once by handleResult.
     */
    private val consumers = mutableListOf<BiConsumer<Boolean, MRGSError?>>()
    /**
     * Held while one coroutine queries the API; callers that see it locked only queue their
     * consumer and rely on the holder to answer them.
     */
    private val requestMutex = Mutex()
    private val consumersMutex = Mutex()
    private val cacheMutex = Mutex()

    suspend fun isAvailableInCurrentRegion(consumer: BiConsumer<Boolean, MRGSError?>) {
        cachedAvailable?.let {
            MRGSLog.d("MyGamesAvailabilityManager Using in-memory cached availability: $it")
            withContext(Dispatchers.Main) {
                consumer.accept(it, null)
            }
            return
        }
        tryRunAvailableRequest(consumer)
    }

    private suspend fun tryRunAvailableRequest(consumer: BiConsumer<Boolean, MRGSError?>) {
        consumersMutex.withLock {
            consumers.add(consumer)
        }
        // The isLocked check and the withLock below are separate steps, so a caller can still get
        // in after another holder; if that holder already answered every queued consumer, the list
        // is empty and it returns at the guard.
        if (requestMutex.isLocked) return

        requestMutex.withLock {
            if (consumers.isEmpty()) return@withLock
            val available = cachedAvailable
            // A request that finished while this caller waited for the lock may have set the
            // cache; answer from it instead of querying again.
            if (available != null) {
                handleResult(available, null)
                return@withLock
            }

            withContext(Dispatchers.Default) {
                val country = DeviceUtils.getGPStoreCountryCode()
                // suspendCoroutine turns the API callback into a (response, error) pair;
                // handleResponse copes with either or both being null.
                val (response, e) = suspendCoroutine<Pair<HttpResponse?, Throwable?>> { continuation ->
                    billingApi.requestRegionAvailability(country, null) { response, exception ->
                        continuation.resume(
                            response to exception
                        )
                    }
                }

                handleResponse(response, e)
            }
        }
    }

    private suspend fun handleResponse(
        response: HttpResponse?,
        e: Throwable?
    ) {
        // Each failure (transport error, null response, non-success code, missing body or bad
        // JSON) becomes an exception so the single catch below handles it.
        try {
            e?.let { throw MRGSHttpException(0, e.message ?: "Unknown error") }
            response ?: throw MRGSHttpException(0, "Error and Response are null, can't handle result.")
            if (response.isSuccessful) {
                val result = JSONObject(response.body()!!)
                    .getJSONObject("response")
                    .getBoolean("available")
                cachedAvailable = result
                // Persisted so a later failed request can fall back to the last known answer.
                billingPrefs.edit {
                    putBoolean("regionAvailability", result)
                }
                handleResult(result, null)
            } else {
                throw MRGSHttpException(
                    response.code(),
                    "Couldn't request availability, cause: " +
                            "code -${response.code()}, message -  ${response.message()}"
                )
            }
        } catch (e: Exception) {
            val cache =
                if (billingPrefs.contains("regionAvailability")) billingPrefs.getBoolean(
                    "regionAvailability",
                    false
                ) else null
            // With a stored value, consumers get it and no error; without one they get false plus
            // an MRGSError whose code is the HTTP code, or 0 with no response, e.g. a 503 with
            // nothing stored gives (false, error 503).
            val error = if (cache == null) MRGSError(response?.code()
                ?: 0, e.message) else null
            handleResult(cache == true, error)
        }
    }

    private suspend fun handleResult(available: Boolean, error: MRGSError?) {
        MRGSLog.d("MyGamesAvailabilityManager Result available: $available, error: $error")
        // Each waiting consumer is called once on the main thread and the list is then emptied,
        // all while consumersMutex is held.
        consumersMutex.withLock {
            withContext(Dispatchers.Main) {
                consumers.forEach { it.accept(available, error) }
                consumers.clear()
            }
        }
    }

    /**
     * Returns the cached value only when both codes of the key match; otherwise null.
     */
    private fun getCachedResult(key: RequestKey): MRGSMyGamesBillingRequestRegionResult? {
        val cached = cachedRegionResult
        return if (cached != null && cached.first == key) cached.second else null
    }

    suspend fun requestRegionAvailability(
        customCountryCode: String?
    ): Result<MRGSMyGamesBillingRequestRegionResult> {
        // A failed store lookup is logged and treated as a null store code rather than failing the
        // request.
        val storeCountryCode = CountryStoreProvider.requestCountryCode().fold(
            onSuccess = { it },
            onFailure = {
                MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability couldn't get country code, cause: $it")
                null
            }
        )

        val key = RequestKey(
            storeCountryCode?.countryCode?.lowercase(Locale.ROOT),
            customCountryCode?.lowercase(Locale.ROOT)
        )

        // Fast path without the lock; cachedRegionResult is volatile, so a value written by
        // another coroutine is visible here.
        getCachedResult(key)?.let { cachedResult ->
            MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability result from memory: $cachedResult")
            return Result.success(cachedResult)
        }

        cacheMutex.withLock {
            // Re-check under the lock: a concurrent request may have filled the cache
            getCachedResult(key)?.let {
                MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability result from memory: $it")
                return Result.success(it)
            }

            // The API receives the codes in their original case, while the key uses lowercased
            // ones.
            val result = requestRegionAvailabilityFromApi(
                billingApi, storeCountryCode?.countryCode, customCountryCode
            )

            // Only successes are cached; a failure is logged and returned, so the next call with
            // the same key hits the API again.
            if (result.isSuccess) {
                MRGSLog.d("MRGSMyGamesBilling#requestRegionAvailability new result: ${result.getOrNull()}")
                cachedRegionResult = key to result.getOrThrow()
            } else {
                MRGSLog.error(
                    "MRGSMyGamesBilling#requestRegionAvailability failed, cause: ",
                    result.exceptionOrNull()
                )
            }

            return result
        }
    }

    /**
     * Suspends until ResponseCallback resumes the continuation; if the caller is cancelled first,
     * the callback's later answer is ignored.
     */
    private suspend fun requestRegionAvailabilityFromApi(
        api: MyGamesBillingApi,
        countryCodeFromStore: String? = null,
        customCountryCode: String? = null
    ): Result<MyGamesRegionResult> =
        suspendCancellableCoroutine { continuation -> api.requestRegionAvailability(countryCodeFromStore, customCountryCode, ResponseCallback(continuation)) }
}
