/*
 * Stores a CMP's IAB values as strings in the default SharedPreferences, then checks what
 * ConsentUtils reads from them: the GDPR flag as a number, the TC and USP strings as stored, and
 * consent for each vendor from the TC and AC strings.
 */
package com.weldedor.android.caldedex.core.api

import android.preference.PreferenceManager
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ConsentUtils reads the IAB TCF, AC and USP values a CMP stored in the default SharedPreferences. */
@RunWith(RobolectricTestRunner::class)
class ConsentUtilsTest {

    @Test
    fun readsTheStoredIabConsent() {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.start(app)
        // commit, not apply, so the values are written before the reads below.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_gdprApplies", "1")
            .putString("IABTCF_TCString", "CPtc")
            .putString("IABTCF_VendorConsents", "0101")
            .putString("IABTCF_AddtlConsent", "2~1.35.41~dv.33")
            .putString("IABUSPrivacy_String", "1YNN")
            .commit()

        assertEquals(1, ConsentUtils.gdprApplies)
        assertEquals("CPtc", ConsentUtils.tcString)
        assertEquals("1YNN", ConsentUtils.usPrivacyString)
        // Reading "0101" from position 1, vendor 2 is '1' and vendor 3 is '0'; vendor 7 lies past
        // the end and also reads false.
        assertEquals(true, ConsentUtils.hasTcConsent(2))
        assertEquals(false, ConsentUtils.hasTcConsent(3))
        assertEquals(false, ConsentUtils.hasTcConsent(7))
        // 35 is in the list after "2~"; 33 appears only after "dv." and reads false.
        assertEquals(true, ConsentUtils.hasAcConsent(35))
        assertEquals(false, ConsentUtils.hasAcConsent(33))
        // Vendor 0 has no position in the string and gives null, not false.
        assertNull(ConsentUtils.hasTcConsent(0))
    }
}
