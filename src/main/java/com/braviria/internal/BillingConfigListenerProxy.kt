/*
 * Turns reflective proxy calls into typed listener callbacks by wrapping the first argument as a
 * billing result and the optional second as a config.
 */
package com.braviria.internal

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Dynamic proxy that forwards `onBillingConfigResponse` calls to [listener].
 */
class BillingConfigListenerProxy(
    val listener: BillingConfigListener
) : InvocationHandler {

    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        // Calls to other methods, and calls with no arguments, are ignored; errors from wrapping
        // or from the listener are logged, not thrown.
        if (method?.name == "onBillingConfigResponse" && !args.isNullOrEmpty()) {
            try {
                val result = BillingResultWrapper(args[0])
                val config = args.getOrNull(1)?.let { BillingConfigWrapper(it) }
                listener.invoke(result, config)
            } catch (e: Exception) {
                Logger.CORE.error(e) { proxyErrorMessage() }
            }
        }
        // Unit is returned for every call, whatever the method.
        return Unit
    }

    fun proxyErrorMessage(): String {
        return "Couldn't handle BillingConfigResponseListenerProxy result"
    }
}
