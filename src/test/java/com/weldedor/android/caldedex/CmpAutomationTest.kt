/*
 * Starts the SDK twice more with CMP automation on, each time under an app-disabled answer. Each
 * time it reads the cmp_result that the init request carried: first with the consent update
 * failing, then with the consent form failing.
 */
package com.weldedor.android.caldedex

import com.drabenex.android.caldedex.unityproxy.cmp.CMPProviderProxy
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.evratec.TurboTeam.AppHost
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The CMP automation's failures, as the init request reports them: a failed requirements update, a consent form left with an error. */
@RunWith(RobolectricTestRunner::class)
class CmpAutomationTest {
    private val automated = InitSettings.Builder().setConsentInformation(ConsentInformation(isCMPAutomationEnabled = true)).build()

    /**
     * Each start must end AppDisabled. The result is the cmp_result object's text from the last
     * init request, up to its first closing brace, so the expected strings below lack that brace.
     */
    private fun cmpResultOfAStart(): String {
        assertEquals(InitResult.Error.AppDisabled, AdSdkHost.initialize(automated))
        return AdSdkHost.lastInitRequest().substringAfter("\"cmp_result\":").substringBefore("}")
    }

    @Test
    fun failuresReachTheInitRequest() {
        // The server keeps the app disabled, so each start may be tried again.
        AdSdkHost.startRefused("cmp_enabled")

        // Consent and privacy options are both required and the requirements update fails. The
        // expected result is status 4 with no ads allowed; no form is shown, and the privacy form
        // is not available.
        UserMessagingPlatform.setAnswer(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED)
        UserMessagingPlatform.setUpdateError(FormError(2, "No network."))
        assertEquals("{\"status\":4,\"provider_name\":\"UMP\",\"provider_version\":\"3.2.0\",\"can_request_ads\":false", cmpResultOfAStart())
        assertFalse(CMPProviderProxy.isPrivacyFormAvailable(AppHost.controller.get()))
        assertTrue(UserMessagingPlatform.formsShown().isEmpty())

        UserMessagingPlatform.setUpdateError(null)
        // With the update now working but the form ending in an error, the consent form is shown
        // once and the status becomes 5.
        UserMessagingPlatform.setFormResult(FormError(3, "The form couldn't load."))
        assertEquals("{\"status\":5,\"provider_name\":\"UMP\",\"provider_version\":\"3.2.0\",\"can_request_ads\":false", cmpResultOfAStart())
        assertEquals(listOf("consent"), UserMessagingPlatform.formsShown())
    }
}
