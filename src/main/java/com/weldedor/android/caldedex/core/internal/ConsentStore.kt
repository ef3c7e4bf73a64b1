package com.weldedor.android.caldedex.core.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads the consent a CMP stored in the app's default SharedPreferences under the IAB keys: TCF v2
 * (IABTCF_*), Google's Additional Consent and the US Privacy string.
 */
internal class ConsentStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    val consentStorageReader = ConsentStorageReader(preferences)

    /** IABTCF_gdprApplies: 1 applies, 0 does not, -1 when the CMP has not said. */
    fun gdprApplies(): Int = preferences.all["IABTCF_gdprApplies"].let { value ->
        when (value) {
            is Int -> value
            is String -> value.toIntOrNull() ?: -1
            else -> -1
        }
    }

    /** Whether the TCF vendor (1-based id) has consent; null when no vendor consents are stored. */
    fun personalGdpr(vendorId: Int): Boolean? {
        val consents = preferences.getString("IABTCF_VendorConsents", null) ?: return null
        if (vendorId < 1) return null
        return consents.getOrNull(vendorId - 1)?.let { it == '1' } ?: false
    }

    /**
     * Whether an Additional Consent provider has consent: the AC string is
     * "version~id.id.id[~...]", and the ids of the second part are the consented ones.
     */
    fun additionalConsent(acId: Int): Boolean? {
        val acString = consentStorageReader.getACString() ?: return null
        val ids = acString.split("~").getOrNull(1) ?: return false
        return ids.split(".").any { it.toIntOrNull() == acId }
    }

    /** The stored consent strings, null where the CMP stored none. */
    class ConsentStorageReader(private val preferences: SharedPreferences) {
        fun getTCString(): String? = preferences.getString("IABTCF_TCString", null)

        fun getACString(): String? = preferences.getString("IABTCF_AddtlConsent", null)

        fun getUsPrivacyString(): String? = preferences.getString("IABUSPrivacy_String", null)
    }
}
