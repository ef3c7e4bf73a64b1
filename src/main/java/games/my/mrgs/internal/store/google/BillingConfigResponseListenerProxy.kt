/*
 * Works like the state listener proxy but for onBillingConfigResponse. The first argument becomes
 * a BillingResult and the optional second a BillingConfig, and both go to the two-argument
 * listener. Any exception from reflection or the listener is logged and swallowed.
 */
package games.my.mrgs.internal.store.google

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

@RestrictTo(RestrictTo.Scope.LIBRARY)
class BillingConfigResponseListenerProxy(
    private val listener: (BillingResult, BillingConfig?) -> Unit
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any {
        if(method?.name == "onBillingConfigResponse" && args?.isNotEmpty() == true) {
            try {
                val result = BillingResult(args[0])
                // A missing second argument gives null, not an error: args of size one call
                // listener(result, null).
                val config = args.getOrNull(1)?.let { BillingConfig(it) }
                listener.invoke(result, config)
            } catch (e: Exception) {
                MRGSLog.error("Couldn't handle BillingConfigResponseListenerProxy result", e)
            }
        }
        return Unit
    }

    companion object {
        const val CLASS_NAME = "com.android.billingclient.api.BillingConfigResponseListener"
    }
}
