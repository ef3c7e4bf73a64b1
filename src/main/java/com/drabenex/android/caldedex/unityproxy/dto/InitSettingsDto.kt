/*
 * Converts proxy init settings into the core InitSettings. Nested user properties and consent
 * information are handed to their own DTO converters, while the client version and the test and
 * verbose flags are copied directly.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.InitSettings

class InitSettingsDto(
    val test: Boolean,
    val verbose: Boolean,
    val clientVersion: String?,
    val placementIds: Array<String>?,
    val userPropertiesDto: UserPropertiesDto?,
    val consentInformationDto: ConsentInformationDto?
) {
    /**
     * Null user properties or consent information stay null.
     */
    internal fun toInitSettings(): InitSettings = InitSettings(
        userProperties = userPropertiesDto?.toUserProperties(),
        consentInformation = consentInformationDto?.toConsentInformation(),
        clientVersion = clientVersion,
        test = test,
        verbose = verbose
    )
}
