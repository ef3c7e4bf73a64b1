/*
 * Copies a ConsentData into the flat shape the requests send, with Gson writing each field under
 * its snake_case name. Every field is private and nullable, so from Kotlin the object is only
 * built and serialized, never read.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class ConsentData2(
    @SerializedName("has_user_consent") private val hasUserConsent: Boolean? = null,
    @SerializedName("do_not_sell") private val doNotSell: Boolean? = null,
    @SerializedName("gdpr_applies") private val gdprApplies: Int? = null,
    @SerializedName("consent_string") private val consentString: String? = null,
    @SerializedName("us_privacy_string") private val usPrivacyString: String? = null,
    @SerializedName("is_child_directed") private val isChildDirected: Boolean? = null,
    @SerializedName("additional_consent_string") private val additionalConsentString: String? = null,
    @SerializedName("gpp_string") private val gppString: String? = null,
    @SerializedName("gpp_section_id") private val gppSectionId: String? = null,
) {
    companion object Factory {
        /**
         * Copies values unchanged. Consent flags come from consentInformation and privacy strings
         * from privacyStrings. tcString is sent as consent_string and acString as
         * additional_consent_string.
         */
        fun fromSettings(settings: ConsentData) = ConsentData2(
            hasUserConsent = settings.consentInformation.hasUserConsent,
            doNotSell = settings.consentInformation.doNotSell,
            gdprApplies = settings.privacyStrings.gdprApplies,
            consentString = settings.privacyStrings.tcString,
            usPrivacyString = settings.privacyStrings.usPrivacyString,
            isChildDirected = settings.consentInformation.isChildDirected,
            additionalConsentString = settings.privacyStrings.acString,
            gppString = settings.privacyStrings.gppString,
            gppSectionId = settings.privacyStrings.gppSectionId,
        )
    }
}

/** The consent as the requests send it, under the name the init request uses. */
internal typealias ConsentDataDto = ConsentData2
