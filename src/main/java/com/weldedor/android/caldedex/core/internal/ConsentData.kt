package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.ConsentInformation

/**
 * The consent a request carries: what the app set, the IAB strings its CMP stored, the economic
 * area the init answer named, and the result of the CMP automation, if it ran.
 */
internal class ConsentData(
    val consentInformation: ConsentInformation,
    val privacyStrings: CMPConsent,
    val economicArea: String?,
    val cmpResult: CMPAutomationResult?,
)
