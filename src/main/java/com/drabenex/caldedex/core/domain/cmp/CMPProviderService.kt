/*
 * A facade that looks up the current provider through CMPProviderHolder.provider() on every call,
 * logs the outcome, and forwards the call. When no provider is found, it logs an error and falls
 * back: false for the availability check, nothing for reset, and a ShowPrivacyFormFailed passed to
 * the callback for the form. showPrivacyForm bridges the provider's suspending form call to a
 * plain callback by launching it in a scope built from the injected coroutine context.
 */
package com.drabenex.caldedex.core.domain.cmp

import android.app.Activity
import android.content.Context
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.internal.CMPProviderHolder
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.cmp
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CMPProviderService internal constructor(
    cmpProviderHolder: CMPProviderHolder,
    private val coreDependency: CoroutineContextProvider
) {

    fun isPrivacyFormAvailable(context: Context): Boolean {
        // The provider is fetched fresh on each call rather than held by the service.
        val cmpProvider = CMPProviderHolder.provider()

        // A missing provider reads as "no form available" rather than an exception.
        return if(cmpProvider == null) {
            CaldeDexLogger.error(Category.cmp) { isPrivacyFormAvailableFailedMessage() }
            false
        }else {
            val isPrivacyFormAvailable = cmpProvider.isPrivacyFormAvailable(context)
            CaldeDexLogger.info(Category.cmp) { privacyFormAvailableMessage(isPrivacyFormAvailable) }
            isPrivacyFormAvailable
        }
    }

    fun reset(context: Context) {

        val cmpProvider =  CMPProviderHolder.provider()

        if (cmpProvider == null){
            CaldeDexLogger.error(Category.cmp) { resetFailedMessage() }
        }else{
            CaldeDexLogger.info(Category.cmp) { resetCalledMessage() }
            cmpProvider.reset(context)
        }
    }

    @Suppress("unused")
    fun showPrivacyForm(
        activity: Activity,
        completion: (CMPError?) -> Unit
    ) {
        val cmpProvider =  CMPProviderHolder.provider()

        if (cmpProvider == null){
            CaldeDexLogger.error(Category.cmp) { showPrivacyFormFailedMessage() }
            // Without a provider, the callback fires at once on the caller's thread with no
            // cmpCode, before any coroutine starts.
            completion(CMPError.ShowPrivacyFormFailed(reason = "CMP Provider not found."))
        }else{
            CaldeDexLogger.info(Category.cmp) { showPrivacyFormCalledMessage() }

            // A new scope is created on every call and the Job is not kept, so this method cannot
            // cancel the work. The callback runs in whatever context coroutineContext.value
            // supplies.
            CoroutineScope(coreDependency.coroutineContext.value).launch {
                // Only a weak reference to the activity goes to the provider. An Error hands its
                // CMPError to the callback, and a Success is signalled as null.
                when(val result = cmpProvider.showPrivacyOptionsForm(
                    WeakReference(activity),
                    activity.application
                )){
                    is Either.Error -> completion(result.error)
                    is Either.Success -> completion(null)
                }
            }
        }
    }

    /**
     * These functions build log text and are handed to the logger as lambdas rather than as
     * ready-made strings.
     */
    private companion object{
        fun privacyFormAvailableMessage(isPrivacyFormAvailable:Boolean): String {
            return "isPrivacyFormAvailable() -> $isPrivacyFormAvailable"
        }

        private fun isPrivacyFormAvailableFailedMessage(): String {
            return "isPrivacyFormAvailable() failed. Reason: CMP Provider not found."
        }

        private fun resetCalledMessage(): String {
            return "reset() called."
        }

        private fun resetFailedMessage(): String {
            return "reset() failed. Reason: CMP Provider not found."
        }

        private fun showPrivacyFormCalledMessage(): String {
            return "presentPrivacyForm() called."
        }

        private fun showPrivacyFormFailedMessage(): String {


            return "presentPrivacyForm() failed. Reason: CMP Provider not found."
        }
    }
}
