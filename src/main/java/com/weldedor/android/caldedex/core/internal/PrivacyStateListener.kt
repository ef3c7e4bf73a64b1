/*
 * On each change, reads the IAB consent keys and writes each one into its own field of the store.
 * A missing key, or a value of another type, becomes null.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.SharedPreferences

/** Copies the IAB values a CMP stored into the store's fields. */
class PrivacyStateListener(private val store: PrivacyStateStore) {
    fun onChanged(preferences: SharedPreferences) {
        val gdprApplies = preferences.all["IABTCF_gdprApplies"]
        // gdprApplies may be stored as an Int or as a String. For example, "1" becomes 1, while an
        // unparsable string, a missing value or any other type becomes -1.
        store.versionCode.set(
            when (gdprApplies) {
                is Int -> gdprApplies
                is String -> gdprApplies.toIntOrNull() ?: -1
                else -> -1
            }
        )
        // GppSID is accepted in any type and stored as its string form, whereas every other key
        // must already be a String.
        store.primaryValue.set(preferences.all["IABGPP_GppSID"]?.toString())
        store.secondaryValue.set(preferences.getStringOrNull("IABUSPrivacy_String"))
        store.tertiaryValue.set(preferences.getStringOrNull("IABTCF_TCString"))
        store.quaternaryValue.set(preferences.getStringOrNull("IABGPP_HDR_GppString"))
        store.quinaryValue.set(preferences.getStringOrNull("IABTCF_AddtlConsent"))
        store.consentPreferences.setStringValue(preferences.getStringOrNull("IABTCF_PurposeConsents"))
        store.gdprPreferences.setStringValue(preferences.getStringOrNull("IABTCF_VendorConsents"))
    }

    private fun SharedPreferences.getStringOrNull(key: String): String? = all[key] as? String
}
