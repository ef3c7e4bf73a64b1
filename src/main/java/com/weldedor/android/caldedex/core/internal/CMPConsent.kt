/*
 * Groups a GDPR applicability flag and several consent strings, each of which may be absent.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CMPConsent(
    val gdprApplies: Int?,

    val tcString: String?,

    val usPrivacyString: String?,

    val acString: String?,

    val gppString: String?,

    val gppSectionId: String?,
)
