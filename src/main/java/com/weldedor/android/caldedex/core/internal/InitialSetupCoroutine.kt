/*
 * Runs the SDK start-up sequence in a fixed order. Device properties are gathered first, then the
 * ad starter, consent preparation, optional CMP setup, logging, strict-mode policies and optional
 * CMP automation run before the settings initializer receives the result callbacks. State is
 * shared through the DefaultSettingsInitializer and the ServiceLocator entries. runCmpAutomation
 * either reports that no consent provider was found, or requests consent and then finishes at once
 * or once consent is ready. The companion builds the start-up log strings.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class InitialSetupCoroutine internal constructor(
    private val state: DefaultSettingsInitializer,
    private val activity: Activity,
    private val settings: InitSettings,
    private val onResult: (InitResult) -> Unit,
    private val onMediationResult: (MediationResult) -> Unit,
    private val appKey: String,
) {
    suspend fun invoke() {
        // coroutineScope suspends until the launched child completes, so device properties are in
        // place before any step below runs; a failure in that child is rethrown here.
        coroutineScope {
            with(state) {
                launch { initializeDeviceProperties(activity, state) }
            }
        }

        // The ad starter is started here, but its block step comes only after the consent and CMP
        // work below.
        ServiceLocator.adStarter.start()

        state.prepareConsent(activity)

        // The CMP initializer is reached only when the CMP toggle is on.
        if (CaldeDexToggles.isCMPEnabled) {
            ServiceLocator.privacyStateStore.value.cmpInitializer.init()
        }

        CaldeDexLogger.info(tag = Category.initTag) { describeRunningInfo(appKey, settings) }
        CaldeDexLogger.debug(tag = Category.initTag) { describeAppState(state) }

        if (CaldeDexToggles.detectStrictModeViolationsEnabled) {
            StrictModeSetup.installPolicies()
        }

        // Start CMP Automation
        if (CaldeDexToggles.isCMPEnabled
            && (settings.consentInformation?.isCMPAutomationEnabled == true)
        ) {
            // This call suspends, so startBlock and initialize wait for it to return.
            runCmpAutomation()
        }

        ServiceLocator.adStarter.startBlock()

        // The callbacks reach the initializer last, after every earlier step has run.
        state.initialize(activity, settings, onResult, onMediationResult)
    }

    private suspend fun runCmpAutomation() {
        val service = ServiceLocator.cmpAutomationService.value
        // The request and the provider get only a weak reference to the activity, while the
        // application is passed directly.
        val activityReference = WeakReference(activity)
        val application = activity.application
        val consentInformation = settings.consentInformation
        val consentProvider = service.cmpProviderLocator.provider()
        // When no provider is resolved, the status is recorded and a result with every provider
        // field null is run; no consent request is made.
        if (consentProvider == null) {
            val status = CMPAutomationResult.ConsentStatus2.InvalidClassnameStatus
            CmpAutomationService.updateStatus(status)
            service.runner.run(
                CmpAutomationResult(
                    status = status,
                    cmpProviderName = null,
                    cmpProviderVersion = null,
                    canRequestAds = null,
                )
            )
        } else {
            val request = CmpAutomationService.ConsentRequestState(
                activity = activityReference,
                application = application,
                consentProvider = consentProvider,
                consentInformation = consentInformation
            )
            // Consent is requested before canRequestAds is checked. If ads can already be
            // requested, the request finishes with the already-gathered status; otherwise the
            // pending consent is handed to finishWhenReady.
            val pendingConsent = CmpAutomationService.requestConsent(request)
            if (consentProvider.canRequestAds(activityReference, application)) {
                service.finishWithStatus(request, CMPAutomationResult.ConsentStatus2.AlreadyGatheredStatus)
            } else {
                service.finishWhenReady(request, pendingConsent)
            }
        }
    }

    internal companion object {
        /**
         * Describes whether the process is currently in the background or the foreground.
         */
        fun describeAppState(state: DefaultSettingsInitializer): String {
            val value = ProcessLifecycleOwner
                .get()
                .lifecycle
                .currentState
            // INITIALIZED, CREATED and DESTROYED sort below STARTED and count as background;
            // STARTED and RESUMED count as foreground.
            val isInBackground = value < Lifecycle.State.STARTED
            return "App is in ".plus(
                if (isInBackground) {
                    "background"
                } else {
                    "foreground"
                }
            )
        }

        fun describeRunningInfo(appKey: String, settings: InitSettings): String {
            // The app version comes from the service locator, while the SDK version is fixed in
            // the message text.
            val version = ServiceLocator.appVersion.value
            return "Running CaldeDex 1.171.0 | AppKey: $appKey | AppVersion: $version | Client version: ${settings.clientVersion}"
        }
    }
}
