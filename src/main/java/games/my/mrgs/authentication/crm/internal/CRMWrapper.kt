/*
 * Holds the real CRM in a field that setBase fills. Every override forwards through a safe call.
 * While the field is null, each override logs through notInitialized and hands the error to
 * whatever callback the call has. attachEmailSupport does nothing before setBase, and calls made
 * before it are not kept for later.
 */
package games.my.mrgs.authentication.crm.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * The CRM the game gets: hands each call to the CRM that the authentication module set, and
 * answers an error until then.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CRMWrapper : MRGSCRM() {
    /**
     * Volatile, so a base set on one thread is seen by calls made on others.
     */
    @Volatile
    private var base: CRM? = null

    fun setBase(base: CRM) {
        this.base = base
    }

    fun attachEmailSupport(
        settings: MRGSMyGamesAuthParams,
        accessTokenProvider: () -> MRGSAccessToken?,
        currentUserProvider: () -> MRGSUser?,
        onSessionToken: (String) -> Unit,
        onStartSessionCheck: () -> Unit,
    ) {
        base?.attachEmailSupport(settings, accessTokenProvider, currentUserProvider, onSessionToken, onStartSessionCheck)
    }

    private fun notInitialized(): MRGSError {
        MRGSLog.error("MRGSCRM is not initialized: the authentication module didn't start")
        return AuthErrors.apiError("MRGSCRM is not initialized.")
    }

    override fun setOnSubscribedListener(listener: OnSubscribedListener?) {
        // With no base the error is only logged, because this call has no callback to receive it.
        base?.setOnSubscribedListener(listener) ?: notInitialized()
    }

    override fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        // The fallback passes an empty list, not null, along with the error.
        base?.isSubscribed(callback) ?: callback.accept(emptyList(), notInitialized())
    }

    override fun isSubscribed(userId: String?, callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        base?.isSubscribed(userId, callback) ?: callback.accept(emptyList(), notInitialized())
    }

    override fun subscribe(activity: Activity, params: SubscribeParams) {
        // Only logged when there is no base; the overload with a consumer reports the error there.
        base?.subscribe(activity, params) ?: notInitialized()
    }

    override fun subscribe(activity: Activity, params: SubscribeParams, consumer: Consumer<MRGSError?>?) {
        // A null consumer leaves the error only logged.
        base?.subscribe(activity, params, consumer) ?: consumer?.accept(notInitialized())
    }

    override fun requestSubscriptionUrl(params: SubscriptionUrlParams, callback: BiConsumer<String?, MRGSError?>) {
        // Before setBase the callback gets a null URL with the error.
        base?.requestSubscriptionUrl(params, callback) ?: callback.accept(null, notInitialized())
    }
}
