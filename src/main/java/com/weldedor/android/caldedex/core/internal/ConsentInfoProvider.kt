/*
 * Builds a ConsentData payload from the consent source and the CMP values of a server config
 * reader. fetchPayload suspends while it fetches the consent information, and getPayload reads the
 * current values synchronously. Apart from that, both methods build the payload the same way. The
 * CMP toggle is read on every call.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.utils.CaldeDexToggles

internal class ConsentInfoProvider(
    private val consentSource: ConsentInfoSource,
    private val cmpConsent: ServerConfigReader,
) : PayloadSource {

    override suspend fun fetchPayload(): ConsentData {
        val consentInformation: ConsentInformation = consentSource.fetchConsentInformation()
        // With the toggle off, all six CMP fields are null and the reader is not queried.
        val cmp = if (!CaldeDexToggles.isCMPConsentStringEnabled) {
            CMPConsent(null, null, null, null, null, null)
        } else {
            // A negative version code becomes null, so -1 gives gdprApplies = null and 2 gives 2.
            val tcfVersion = cmpConsent.getVersionCode().takeIf { it >= 0 }
            // Each positional getter of the reader maps to exactly one named CMP field, as listed
            // below.
            CMPConsent(
                gdprApplies = tcfVersion,
                tcString = cmpConsent.getTertiaryValue(),
                usPrivacyString = cmpConsent.getSecondaryValue(),
                gppString = cmpConsent.getQuaternaryValue(),
                gppSectionId = cmpConsent.getPrimaryValue(),
                acString = cmpConsent.getQuinaryValue(),
            )
        }
        val consentString = consentSource.getConsentString()
        val cmpAutomationResult = consentSource.getCmpAutomationResult()

        return ConsentData(consentInformation, cmp, consentString, cmpAutomationResult)
    }

    /**
     * Unlike fetchPayload, this does not suspend: it uses getConsentInformation, which returns
     * whatever the source currently holds.
     */
    override fun getPayload(): ConsentData {
        val consentInformation = consentSource.getConsentInformation()
        val cmp = if (!CaldeDexToggles.isCMPConsentStringEnabled) {
            CMPConsent(null, null, null, null, null, null)
        } else {
            CMPConsent(
                gdprApplies = cmpConsent.getVersionCode().takeIf { it >= 0 },
                tcString = cmpConsent.getTertiaryValue(),
                usPrivacyString = cmpConsent.getSecondaryValue(),
                gppString = cmpConsent.getQuaternaryValue(),
                gppSectionId = cmpConsent.getPrimaryValue(),
                acString = cmpConsent.getQuinaryValue(),
            )
        }
        val consentString = consentSource.getConsentString()
        val cmpAutomationResult = consentSource.getCmpAutomationResult()

        return ConsentData(consentInformation, cmp, consentString, cmpAutomationResult)
    }
}
