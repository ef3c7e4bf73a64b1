/*
 * Wraps the UMP consent SDK behind the CMPProvider interface and turns its listener callbacks into
 * Either results. requestConsentInfoUpdate returns a CompletableDeferred that the SDK listeners
 * complete later, while the form methods suspend on the main thread until the SDK's dismissal
 * callback resumes them. Every entry point that needs an Activity first resolves the weak
 * reference. If that reference is cleared, it returns a ShowPrivacyFormFailed error with code 999
 * instead of calling the SDK. CMPParams feed the request through buildRequestParameters, which
 * adds debug settings only when a debug geography is set.
 */
package com.weldedor.caldedex.tools.ump

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.caldedex.core.api.entities.CMPDebugGeography
import com.drabenex.caldedex.core.domain.cmp.CMPError
import com.drabenex.caldedex.core.domain.cmp.CMPParams
import com.drabenex.caldedex.core.domain.cmp.CMPProvider
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import java.lang.ref.WeakReference

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.weldedor.android.caldedex.core.internal.ump

class CaldeDexGoogleUMPStandaloneCMPProvider : CMPProvider {
    override val CMPVersion: String = "3.2.0"
    override val CMPName: String = "UMP"

    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // The deferred is returned before the SDK answers, so callers must await it. It is
        // completed exactly once, either right away when the activity is gone or later by one of
        // the two listeners.
        val deferred = CompletableDeferred<Either<CMPError, Unit>>()
        val activity = activityWeakReference.get()
        if (activity == null) {
            deferred.complete(activityNotFoundError())
        } else {
            // The success listener completes with success(Unit). The failure listener completes
            // with RequirementsUpdateFailed carrying the FormError's code and message.
            UserMessagingPlatform.getConsentInformation(application)
                .requestConsentInfoUpdate(
                    activity, buildRequestParameters(params, application),
                    { deferred.complete(success(Unit)) },
                    { formError: FormError -> deferred.complete(requirementsUpdateError(formError)) }
                )
        }
        return deferred
    }

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // The activity is resolved before switching dispatchers. A cleared reference returns the
        // error without touching the SDK or the main thread.
        val activity = activityWeakReference.get() ?: return activityNotFoundError()
        // The form is loaded and shown on the main thread. wrapCallback receives this context, and
        // the listener resumes its continuation with the mapped result.
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    CaldeDexLogger.debug(Category.ump) { "gatherConsentIfRequired: $formError" }
                    continuation.resume(resultFromFormError(formError))
                }
            }
        }
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // Same guard as gatherConsentIfRequired. A cleared reference skips both the log line and
        // the form.
        val activity = activityWeakReference.get() ?: return activityNotFoundError()
        CaldeDexLogger.debug(Category.ump) { "showPrivacyOptionsForm with version: $CMPVersion" }
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                    continuation.resume(resultFromFormError(formError))
                }
            }
        }
    }

    /**
     * A null formError means the form finished without error and maps to success. Because both
     * form methods use this helper, a failure in gatherConsentIfRequired is also reported as
     * ShowPrivacyFormFailed.
     */
    private fun resultFromFormError(formError: FormError?): Either<CMPError, Unit> {
        return formError?.let { showPrivacyFormError(it) }
            ?: success(Unit)
    }

    /**
     * Returns true only for REQUIRED, so both NOT_REQUIRED and a status not yet known before any
     * update give false.
     */
    override fun isPrivacyFormAvailable(context: Context) =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    override fun canRequestAds(activityWeakReference: WeakReference<Activity>, application: Application) =
        UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    /**
     * Clears the SDK's stored consent state, so the next requestConsentInfoUpdate starts without
     * earlier answers.
     */
    override fun reset(context: Context) {
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    /**
     * Yields null when either cmpDebugSettings or its geography is null, which leaves the request
     * without debug settings. setForceTesting(true) is always set alongside the geography.
     */
    private fun buildDebugSettings(cmpParams: CMPParams, context: Context): ConsentDebugSettings? =
        cmpParams.cmpDebugSettings?.cmpDebugGeography?.let { cmpDebugGeography ->
            val debugGeography = debugGeographyCode(cmpDebugGeography = cmpDebugGeography)
            ConsentDebugSettings.Builder(context)
                .setDebugGeography(debugGeography)
                .setForceTesting(true)
                .build()
        }

    /**
     * isChildDirected is passed straight through as the under-age-of-consent tag.
     */
    private fun buildRequestParameters(cmpParams: CMPParams, context: Context) = ConsentRequestParameters.Builder()
        .setTagForUnderAgeOfConsent(cmpParams.isChildDirected)
        .setConsentDebugSettings(buildDebugSettings(cmpParams, context))
        .build()

    /**
     * For example, NotEEA and Other both map to DEBUG_GEOGRAPHY_NOT_EEA (4), while EEA maps to 1.
     */
    private fun debugGeographyCode(cmpDebugGeography: CMPDebugGeography): Int = when (cmpDebugGeography) {
        CMPDebugGeography.EEA -> DEBUG_GEOGRAPHY_EEA
        CMPDebugGeography.NotEEA, CMPDebugGeography.Other -> DEBUG_GEOGRAPHY_NOT_EEA
        CMPDebugGeography.RegulatedUSState -> DEBUG_GEOGRAPHY_REGULATED_US_STATE
        else -> 0
    }

    /**
     * Used by all three Activity-taking methods when the weak reference has been cleared.
     */
    private fun activityNotFoundError() = error(
        CMPError.ShowPrivacyFormFailed(
            cmpCode = 999,
            reason = "Activity not found."
        )
    )

    private fun showPrivacyFormError(formError: FormError) = error(
        CMPError.ShowPrivacyFormFailed(
            cmpCode = formError.errorCode,
            reason = formError.message
        )
    )

    /**
     * Only requestConsentInfoUpdate uses this, which keeps update failures distinct from form
     * failures.
     */
    private fun requirementsUpdateError(formError: FormError) = error(
        CMPError.RequirementsUpdateFailed(
            cmpCode = formError.errorCode,
            reason = formError.message
        )
    )

    companion object {
        // Debug geography codes passed to ConsentDebugSettings.Builder.setDebugGeography
        private const val DEBUG_GEOGRAPHY_EEA = 1
        private const val DEBUG_GEOGRAPHY_NOT_EEA = 4
        private const val DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3
    }
}
