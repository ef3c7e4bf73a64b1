/*
 * Value behind MRGSGDRPShowResult that pairs the reason with the accepted agreement, which may be
 * null. Equality covers both fields.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDRPShowResult

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class ShowResult(
    private val reason: MRGSGDRPShowResult.Reason,
    private val acceptedAgreement: MRGSGDPRAcceptedAgreement?
) : MRGSGDRPShowResult {
    override fun getReason(): MRGSGDRPShowResult.Reason = reason

    override fun getAcceptedAgreement(): MRGSGDPRAcceptedAgreement? = acceptedAgreement
}
