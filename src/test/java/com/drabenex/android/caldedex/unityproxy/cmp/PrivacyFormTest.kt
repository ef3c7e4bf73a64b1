package com.drabenex.android.caldedex.unityproxy.cmp

import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.evratec.TurboTeam.AppHost
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The privacy form through the game's Unity bridge, with the CMP automation of the start gathering the consent first. */
@RunWith(RobolectricTestRunner::class)
class PrivacyFormTest {
    /** The game's callback: each form's outcome, "completed" for no error. */
    private class Heard : UnityShowPrivacyFormCallback {
        val reasons: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onComplete(reason: String?) { reasons += reason ?: "completed" }
    }

    @Test
    fun privacyFormShownResultPassedBackAndReset() {
        // The game's own start is refused, so the start with CMP automation is the one that succeeds.
        AdSdkHost.startRefused("cmp_enabled")
        val activity = AppHost.controller.get()
        assertFalse(CMPProviderProxy.isPrivacyFormAvailable(activity))

        // The user's region asks for consent and offers the privacy options.
        UserMessagingPlatform.setAnswer(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED)
        AdBackend.start().setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), emptyMap(), setOf("cmp_enabled"))
        val settings = InitSettings.Builder().setConsentInformation(ConsentInformation(isCMPAutomationEnabled = true)).build()
        assertEquals(InitResult.Success("caldedex-session-2"), AdSdkHost.initialize(settings))
        val request = AdSdkHost.lastInitRequest()
        assertTrue(request, request.contains(
            "\"cmp_result\":{\"status\":1,\"provider_name\":\"UMP\",\"provider_version\":\"3.2.0\",\"can_request_ads\":true}"))

        assertTrue(CMPProviderProxy.isPrivacyFormAvailable(activity))
        val heard = Heard()
        CMPProviderProxy.showPrivacyForm(activity, heard)
        assertEquals("completed", AdSdkHost.await { heard.reasons.firstOrNull() })
        assertEquals(listOf("consent", "privacy options"), UserMessagingPlatform.formsShown())
        // The form's error reaches the game as its reason.
        UserMessagingPlatform.setFormResult(FormError(3, "The form couldn't load."))
        CMPProviderProxy.showPrivacyForm(activity, heard)
        assertEquals("The form couldn't load.", AdSdkHost.await { heard.reasons.getOrNull(1) })

        CMPProviderProxy.reset(activity)
        assertFalse(CMPProviderProxy.isPrivacyFormAvailable(activity))
    }
}
