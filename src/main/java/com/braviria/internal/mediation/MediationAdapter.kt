/*
 * Sets the contract for a mediation adapter: initialize, which may throw
 * AdapterInitializationException, plus setters for consent, privacy and debug flags, a log hook,
 * an impression activator and revenue tracking. The companion's newAdapter builds a new
 * DefaultMediationAdapter on each call and is static for Java callers.
 */
package com.braviria.internal.mediation

import android.content.Context
import com.braviria.InternalAPI
import com.braviria.internal.AdapterInitializationException
import com.braviria.internal.DefaultMediationAdapter

@InternalAPI
interface MediationAdapter {
    @Throws(AdapterInitializationException::class)
    fun initialize(context: Context, apiKey: String)
    val isInitialized: Boolean
    fun log(message: String, throwable: Throwable?)
    fun setImpressionListeningActivator(activator: () -> Unit)
    fun enableDebug(enabled: Boolean)
    fun setConsent(consent: Boolean)
    fun setDoNotSell(doNotSell: Boolean)
    fun setConsentString(consentString: String)
    fun setAgeRestrictedUser(ageRestricted: Boolean)
    val version: String
    @Suppress("UnusedParameter")
    fun trackRevenue(
        channel: String,
        revenue: Double,
        params: Map<String, Any>,
    )
    companion object {
        /**
         * Creates a new instance of the default adapter
         */
        @JvmStatic
        fun newAdapter(): MediationAdapter {
            return DefaultMediationAdapter()
        }
    }
}
