/*
 * Wraps a ComplianceInfo as the public MRGSGDPRAgreement. Version, date and publisher are read
 * directly from it, and the regulation is derived from its flags.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRRegulation

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Agreement(
    private val compliance: ComplianceInfo
) : MRGSGDPRAgreement {
    override fun getVersion(): Int = compliance.agreementVersion

    override fun getDate(): Long = compliance.agreementTime

    override fun getPublisher(): String = compliance.publisher

    /**
     * PIPA is checked before GDPR, so info flagged for both reports PIPA. Info with neither flag
     * reports NONE, even if other flags such as CCPA are set.
     */
    override fun getRegulation(): MRGSGDPRRegulation {
        return when {
            compliance.isUnderPIPA -> MRGSGDPRRegulation.PIPA
            compliance.isUnderGDPR -> MRGSGDPRRegulation.GDPR
            else -> MRGSGDPRRegulation.NONE
        }
    }

    override fun toString(): String =
        "Agreement(version=${compliance.agreementVersion}, date=${compliance.agreementTime}, " +
                "publisher='${compliance.publisher}', regulation=$regulation)"

}
