/*
 * The consent payload combines the consent the app set in ConsentRepository with the IAB strings
 * read by PrivacyStateStore from the default SharedPreferences. The preferences are written before
 * the store is built, and the test waits until the store has read them. After
 * cmpInitializer.init(), a later write to the TC string must show up in the provider's payload.
 */
package com.weldedor.android.caldedex.core.internal

import android.os.Looper
import android.preference.PreferenceManager
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The consent payload of the requests carries what the app set and the IAB strings its CMP
 * stored in the default SharedPreferences, and follows the CMP's later writes.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentPayloadTest {

    /**
     * Polls the condition for up to 5 seconds. On each round it idles the Robolectric main looper
     * so that work posted there can run, and it fails with "timed out" if the condition never
     * holds.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun payloadCarriesTheCmpStringsAndFollowsTheirChanges() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        CaldeDexToggles.setInternalToggles(setOf("cmp_consent_string_enabled", "consent_information_enabled"))
        @Suppress("DEPRECATION")
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        // commit() writes synchronously, so the values are in place before PrivacyStateStore is
        // built.
        preferences.edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", "CPfirst")
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.")
            .putString("IABUSPrivacy_String", "1YNN")
            .commit()

        val privacyState = PrivacyStateStore(app)
        // versionCode stays at -1 until the store has read the preferences; reading the payload
        // before then could miss the strings.
        awaitUntil { privacyState.versionCode.get() != -1 }
        val consentSource = ConsentRepository()
        consentSource.updateConsent(ConsentInformation(hasUserConsent = true, doNotSell = false))
        val provider = ConsentInfoProvider(consentSource, privacyState)

        // fetchPayload is used for the first read; after the CMP change the test reads with
        // getPayload instead.
        val payload = provider.fetchPayload()
        assertEquals(true, payload.consentInformation.hasUserConsent)
        assertEquals(1, payload.privacyStrings.gdprApplies)
        assertEquals("CPfirst", payload.privacyStrings.tcString)
        assertEquals("2~1.35~dv.", payload.privacyStrings.acString)
        assertEquals("1YNN", payload.privacyStrings.usPrivacyString)

        // The initializer runs only after the first checks and before the second write, which must
        // then be followed.
        privacyState.cmpInitializer.init()
        preferences.edit().putString("IABTCF_TCString", "CPsecond").commit()
        // Waits for the store's own value to change before reading the payload, because the write
        // is picked up asynchronously.
        awaitUntil { privacyState.tertiaryValue.get() == "CPsecond" }
        assertEquals("CPsecond", provider.getPayload().privacyStrings.tcString)
    }
}
