package com.drabenex.caldedex.core.api.entities

/**
 * Class holding the current consent information of the user.
 *
 * @property isCMPAutomationEnabled (Optional) If true, the SDK will take care of ensuring
 * the user has accepted a consent form and of showing said consent form if necessary.
 * By default its value is false.
 * @property hasUserConsent (Optional) If true, the user has granted consent.
 * @property doNotSell (Optional) If true, the user has not agreed to having his data sold.
 * @property isChildDirected (Optional) If true, SDK will treat the user as being under the Age
 * of Consent.
 * @property cmpDebugSettings (Optional) Settings for debugging the Consent Management Platform (CMP),
 *                           including geographical simulation for testing consent flows.
 */
class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val isCMPAutomationEnabled: Boolean = false,
    val cmpDebugSettings: CMPDebugSettings? = null
)
{
    /**
     * cmpDebugSettings is not compared, so instances that differ only in debug settings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentInformation

        if (hasUserConsent != other.hasUserConsent) return false
        if (doNotSell != other.doNotSell) return false
        if (isChildDirected != other.isChildDirected) return false
        if (isCMPAutomationEnabled != other.isCMPAutomationEnabled) return false

        return true
    }

    /**
     * cmpDebugSettings is left out to stay consistent with equals. A null Boolean hashes to 0 and
     * false to 1237, so all-null flags with automation off give 31*(0+0+0)+1237 = 1237.
     */
    override fun hashCode(): Int {
        var result = hasUserConsent.hashCode()
        result += doNotSell.hashCode()
        result = 31 * (result + isChildDirected.hashCode())
        result += isCMPAutomationEnabled.hashCode()
        return result
    }

    /**
     * Unlike equals, this includes cmpDebugSettings.
     */
    override fun toString(): String {
        return "[hasUserConsent=$hasUserConsent, doNotSell=$doNotSell, isChildDirected=$isChildDirected, " +
                "isCMPAutomationEnabled=$isCMPAutomationEnabled, cmpDebugSettings=$cmpDebugSettings]"
    }
}
