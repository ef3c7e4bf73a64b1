/*
 * Runs the consent step of start-up in two phases. requestConsent starts the CMP's consent-info
 * update and returns a Deferred. finishWhenReady awaits that Deferred, gathers consent if the
 * update succeeded, and maps the outcome to one status. finishWithStatus then logs the status and
 * hands the runner a CmpAutomationResult built from the same request's provider, so the provider
 * that started the update is the one reported.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.domain.cmp.CMPError
import com.drabenex.caldedex.core.domain.cmp.CMPParams
import com.drabenex.caldedex.core.domain.cmp.CMPProvider
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred

/**
 * The CMP automation of the SDK's start: updates the consent requirements, gathers consent when
 * the CMP asks for it, and hands the result to the runner.
 */
internal class CmpAutomationService(
    val cmpProviderLocator: CMPProviderHolder,
    val runner: Runner,
) {
    /** Takes the automation's result. */
    fun interface Runner {
        fun run(result: CmpAutomationResult)
    }

    /**
     * The activity is held weakly, so this state does not keep it from being collected; the
     * provider receives the reference as it is.
     */
    class ConsentRequestState(
        val activity: WeakReference<Activity>,
        val application: Application,
        val consentProvider: CMPProvider,
        val consentInformation: ConsentInformation?,
    )

    /**
     * canRequestAds is read only at this point, after any update or gathering has finished.
     */
    fun finishWithStatus(request: ConsentRequestState, status: CMPAutomationResult.ConsentStatus2) {
        updateStatus(status)
        val provider = request.consentProvider
        runner.run(
            CmpAutomationResult(
                status = status,
                cmpProviderName = provider.CMPName,
                cmpProviderVersion = provider.CMPVersion,
                canRequestAds = provider.canRequestAds(request.activity, request.application),
            )
        )
    }

    /** Waits for the requirements update, then gathers consent if the CMP requires it. */
    suspend fun finishWhenReady(request: ConsentRequestState, pendingConsent: Deferred<Either<CMPError, Unit>>) {
        // If the update failed, gathering is skipped and the status is UpdateFailedStatus;
        // otherwise gathering's own result picks FailedStatus or GatheredStatus. A cancelled or
        // failed Deferred makes await throw, and then the runner is not called.
        val status = when (pendingConsent.await()) {
            is Either.Error -> CMPAutomationResult.ConsentStatus2.UpdateFailedStatus
            is Either.Success -> when (
                request.consentProvider.gatherConsentIfRequired(request.activity, request.application)
            ) {
                is Either.Error -> CMPAutomationResult.ConsentStatus2.FailedStatus
                is Either.Success -> CMPAutomationResult.ConsentStatus2.GatheredStatus
            }
        }
        finishWithStatus(request, status)
    }

    companion object {
        /**
         * Logs under the cmp category, e.g. "CMP automation: " followed by the status's message.
         */
        fun updateStatus(status: CMPAutomationResult.ConsentStatus2) {
            CaldeDexLogger.info(Category.cmp) { "CMP automation: ${status.message}" }
        }

        /** Starts the requirements update; the result is awaited by finishWhenReady. */
        fun requestConsent(request: ConsentRequestState): Deferred<Either<CMPError, Unit>> =
            request.consentProvider.requestConsentInfoUpdate(
                request.activity,
                request.application,
                CMPParams(
                    isChildDirected = request.consentInformation?.isChildDirected == true,
                    cmpDebugSettings = request.consentInformation?.cmpDebugSettings,
                ),
            )
    }
}
