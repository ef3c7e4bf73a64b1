/*
 * Turns calls on the billing library's state listener interface, made through a reflective proxy,
 * into a Kotlin callback. Only onBillingSetupFinished with at least one argument reaches the
 * listener, with its first argument wrapped in BillingResult.
 */
package games.my.mrgs.internal.store.google

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

@RestrictTo(RestrictTo.Scope.LIBRARY)
class BillingClientStateListenerProxy(
    private val listener: (BillingResult) -> Unit
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any {
        if(method?.name == "onBillingSetupFinished" && args?.isNotEmpty() == true) {
            try {
                val result = BillingResult(args[0])
                listener.invoke(result)
            } catch (e: Exception) {
                // Reflection or listener failures are logged here and not thrown back to the
                // billing library.
                MRGSLog.error("Couldn't handle BillingClientStateListenerProxy result", e)
            }
        }
        // Every method, handled or not, returns Unit.
        return Unit
    }

    companion object {
        const val CLASS_NAME = "com.android.billingclient.api.BillingClientStateListener"
    }
}
