/*
 * Builds one billing API client and one availability manager at construction, from the service
 * host and the shared transfer client, and runs each public request on a background coroutine
 * scope. requestRegion is requestRegionAvailability with no parameters. Only
 * requestRegionAvailability switches to the main thread before calling back. The other two calls
 * pass their callbacks through to the client or manager unchanged.
 */
package games.my.mrgs.billing.internal.mygames

import android.content.SharedPreferences

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionParams
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.TransferManager
import games.my.mrgs.utils.MRGSSharedPreferences
import games.my.mrgs.utils.optional.BiConsumer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesBillingKt {

    /**
     * Although lazy, this is first read in init when the availability manager is built, so it is
     * created along with the object.
     */
    private val prefs: SharedPreferences by lazy {
        MRGSSharedPreferences.newInstance("games.my.mrgs.billing")
    }

    /**
     * With a SupervisorJob, one failing launch does not cancel the scope or the other running
     * requests.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val plutusClient: BillingApiClient

    private val availabilityManager: MyGamesAvailabilityManager

    init {
        // The cast throws ClassCastException during construction if the service instance is not an
        // MRGServiceImpl.
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        plutusClient = BillingApiClient(TransferManager.getClient(), host)
        availabilityManager = MyGamesAvailabilityManager(plutusClient, prefs)
    }

    fun requestRegion(callback: BiConsumer<MRGSMyGamesBillingRequestRegionResult?, MRGSError?>) {
        requestRegionAvailability(null, callback)
    }

    fun isAvailableInCurrentRegion(callback: BiConsumer<Boolean, MRGSError?>) {
        scope.launch(Dispatchers.Default) {
            availabilityManager.isAvailableInCurrentRegion(callback)
        }
    }

    fun checkPlutusPurchase(appId: String, marketPurchaseToken: String, resultCallback: BiConsumer<String?, Throwable?>) {
        scope.launch(Dispatchers.Default) {
            plutusClient.checkPlutusPurchase(appId, marketPurchaseToken, resultCallback)
        }
    }

    fun requestRegionAvailability(params: MRGSMyGamesBillingRequestRegionParams?, callback: BiConsumer<MRGSMyGamesBillingRequestRegionResult?, MRGSError?>) {
        scope.launch(Dispatchers.Default) {
            val result = availabilityManager.requestRegionAvailability(params?.storeCountryCode)
            val regionResult = result.getOrNull()
            // Exactly one of regionResult and error is non-null. A failure becomes code 0 with the
            // exception message, or "Unknown error" when that message is null.
            val error = result.exceptionOrNull()?.let { MRGSError(0, it.message ?: "Unknown error") }
            // The callback is always delivered on the main thread
            withContext(Dispatchers.Main) {
                callback.accept(regionResult, error)
            }
        }
    }
}
