/*
 * Immutable value behind the public MRGSGDPRAcceptedAgreement. As a data class it compares and
 * hashes by all five fields, and each getter returns its field unchanged.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class AcceptedAgreement(
    private val version: Int,
    private val agreementTime: Long,
    private val advertisingAccepted: Boolean,
    private val publisher: String,
    private val gdprHash: String
) : MRGSGDPRAcceptedAgreement {
    override fun getVersion(): Int = version

    override fun getAgreementTime(): Long = agreementTime

    override fun isAdvertisingAccepted(): Boolean = advertisingAccepted

    override fun getPublisher(): String = publisher

    override fun getGdprHash(): String = gdprHash
}
