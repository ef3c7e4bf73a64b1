/*
 * The first start is refused with the consent toggle on, and the consent is set while the SDK
 * stands failed. A second start against a new answer then succeeds, and its init request is
 * checked for that consent.
 */
package com.weldedor.android.caldedex

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.api.entities.InitResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.internal.InitializationStatus
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consent the game sets is given back and reaches the init request. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @Test
    fun consentSetIsGivenBackAndSent() {
        val backend = AdBackend.start()
        // The game's first start is refused, so the consent is set before the start that succeeds.
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"), emptyMap(),
            setOf("app_disabled", "consent_information_enabled"))
        AppHost.start()
        // Waiting for FAILED makes sure the refused start is over before the consent is set.
        AdSdkHost.await {
            (ServiceLocator.initializationStatus.currentStatus() == InitializationStatus.FAILED).takeIf { it }
        }

        val consent = ConsentInformation(hasUserConsent = true, doNotSell = false, isChildDirected = false)
        CaldeDexSdk.setConsentInformation(consent)
        // Polls the getter until it returns a value equal to the one that was set.
        assertEquals(consent, AdSdkHost.await { CaldeDexSdk.getConsentInformation().takeIf { it == consent } })

        // This answer drops app_disabled, so the next start succeeds with the session
        // caldedex-session-2.
        backend.setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), emptyMap(),
            setOf("consent_information_enabled"))
        assertEquals(InitResult.Success("caldedex-session-2"), AdSdkHost.initialize())
        val request = AdSdkHost.lastInitRequest()
        // The request body is the assertion's message, so a failure shows what was sent.
        assertTrue(request, request.contains("\"has_user_consent\":true") && request.contains("\"do_not_sell\":false"))
    }
}
