/*
 * Resolves a country code from the registered store whose StoreId targets a given platform.
 * initialize must run first: it records the default platform and registers a GoogleStore.
 * requestCountryCode then finds the matching store, saves a Google Play code to MRGS user defaults
 * and returns the outcome as a Result instead of throwing.
 */
package games.my.mrgs.internal.store

import android.content.Context
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.internal.store.google.GoogleStore
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.internal.utils.unwrapCancellationException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object CountryStoreProvider {

    private val supportedStores = mutableListOf<Store>()
    private lateinit var targetPlatform: MRGSPlatform

    fun initialize(context: Context, targetPlatform: MRGSPlatform) {
        this.targetPlatform = targetPlatform
        // If GoogleStore construction throws, the list stays empty and every later request fails
        // with NoSupportedStoreException.
        runCatching {
            supportedStores.add(GoogleStore(context))
        }
    }

    suspend fun requestCountryCode(platform: MRGSPlatform? = null): Result<StoreCountryCode> {
        val targetPlatform = platform ?: targetPlatform
        val store = supportedStores.find { it.id.targetPlatform == targetPlatform }
            ?: return Result.failure(NoSupportedStoreException("No supported store for platform $targetPlatform"))
        return try {
            val storeId = store.id
            val countryCode = store.getCountryCode().requireNotEmpty()
            if (storeId == StoreId.GOOGLE_PLAY_STORE) {
                MRGS.setUserDefaults("billing.google.country_code", countryCode)
            }
            Result.success(StoreCountryCode(storeId, countryCode))
        } catch (throwable: Throwable) {
            Result.failure(throwable.unwrapCancellationException())
        }
    }
}
