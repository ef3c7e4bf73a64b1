package com.drabenex.caldedex.core.api

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.caldedex.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry point for all CaldeDex SDK operations.
 *
 * Use [initialize] to set up the SDK.
 */
object CaldeDexSdk {

    /**
     * Returns `true` if the SDK has been initialized.
     */
    @JvmStatic
    fun isInitialized(): Boolean = ServiceLocator.isSdkInitialized()

    /**
     * Returns the current consent information.
     *
     * This represents GDPR consent, CCPA (Do Not Sell), and COPPA (Child Directed)
     * settings.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformation {
        // Reads synchronously, so it may not yet reflect a setConsentInformation call whose
        // coroutine is still pending.
        return ServiceLocator.consentInfoSource.value.currentConsentInformation()
    }

    /**
     * Initializes the CaldeDex SDK.
     *
     * @param activity Current activity context
     * @param appKey The application key
     * @param settings Initialization settings
     * @param callback Callback invoked when initialization completes
     * @param onMediationResult Callback invoked when a mediation result is received
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        settings: InitSettings = InitSettings(),
        callback: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit = ::ignoreMediationResult,
    ) {
        // Returns once the call is handed off; the outcome arrives through callback, and mediation
        // results through onMediationResult, which ignores them by default.
        ServiceLocator.start(activity)
        ServiceLocator.initializer.value.initialize(activity, appKey, settings, callback, onMediationResult)
    }

    /**
     * Updates consent information with new values.
     *
     * @param consentInformation The new consent information
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // Each call launches in a new scope and returns at once, so the update is applied later.
        // Two quick calls on the default dispatcher are not guaranteed to finish in call order.
        CoroutineScope(Dispatchers.Default).launch {
            ServiceLocator.consentInfoSource.value.updateConsentInformation(consentInformation)
        }
    }

    /**
     * Set user-specific properties (param segmentation).
     *
     * @param userProperties User properties for segmentation
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        userPropertiesScope.launch {
            // Properties are saved before the health check is notified, so the notification
            // follows the stored state.
            ServiceLocator.userPropertiesRepository.save(userProperties)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties)
        }
    }

    /**
     * Opens the Debugging Suite.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        // Checks isReady, not isSdkInitialized. When it fails, it only logs and returns, and no
        // activity is launched.
        if (!ServiceLocator.isReady()) {
            Log.e(
                "[XMed:DebuggingSuite]",
                "CaldeDex SDK is not initialized yet. Please initialize CaldeDex SDK before opening the Debugging Suite"
            )
            return
        }

        val repository = ServiceLocator.debuggingSuiteRepository.value
        // The repository is initialized and marked as opened before isLoomitScope decides which
        // activity is launched.
        repository.init()
        repository.setDebuggingSuiteOpened()

        if (repository.isLoomitScope()) {
            LoomitDebuggingSuiteActivity.launch(context)
        } else {
            DebuggingSuiteActivity.launch(context)
        }
    }

    /**
     * The parameter must stay so this function matches the (MediationResult) -> Unit callback
     * type.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun ignoreMediationResult(mediationResult: MediationResult) {
        // no-op
    }
}
