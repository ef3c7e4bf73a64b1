package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.ConsentInformation

/**
 * Data transfer object used to build ConsentInformation from Unity data.
 */
class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean?,
    val cmpDebugSettingDto: CMPDebugSettingDto?
) {

    /**
     * It creates an ConsentInformation model from the struct data of this class
     */
    internal fun toConsentInformation(): ConsentInformation {
        // Only isCMPAutomationEnabled gets a default: false when Unity sends null. The other flags
        // and the debug settings keep null as "not set".
        return ConsentInformation(
            hasUserConsent = hasUserConsent,
            doNotSell = doNotSell,
            isChildDirected = isChildDirected,
            isCMPAutomationEnabled = isCMPAutomationEnabled ?: false,
            cmpDebugSettings = cmpDebugSettingDto?.toCMPDebugSettings()
        )
    }

    companion object {
        /**
         * It creates the data transfer object from a ConsentInformation model
         */
        internal fun from(consentInformation: ConsentInformation): ConsentInformationDto {
            // Copies the model field by field. A null cmpDebugSettings stays null instead of
            // becoming an empty dto.
            return ConsentInformationDto(
                consentInformation.hasUserConsent,
                consentInformation.doNotSell,
                consentInformation.isChildDirected,
                consentInformation.isCMPAutomationEnabled,
                consentInformation.cmpDebugSettings?.let {
                    CMPDebugSettingDto.from(it)
                }
            )
        }
    }
}
