/*
 * Contract a consent-management provider fulfils: it reports its name and version, clears stored
 * consent, and answers whether ads may be requested and whether a privacy form exists. Its consent
 * flows report failure as a CMPError inside Either. Activities arrive as WeakReference, so holding
 * them does not keep a finished activity alive.
 */
package com.drabenex.caldedex.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.core.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred

interface CMPProvider {

    val CMPName: String

    val CMPVersion: String

    fun reset(context: Context)

    fun canRequestAds(
        activityReference: WeakReference<Activity>,
        application: Application
    ): Boolean

    fun isPrivacyFormAvailable(context: Context): Boolean

    suspend fun gatherConsentIfRequired(
        activityReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    /**
     * Unlike the other flows, this one does not suspend; it hands back a Deferred for the caller
     * to await.
     */
    fun requestConsentInfoUpdate(
        activityReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): Deferred<Either<CMPError, Unit>>

    suspend fun showPrivacyOptionsForm(
        activityReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

}
