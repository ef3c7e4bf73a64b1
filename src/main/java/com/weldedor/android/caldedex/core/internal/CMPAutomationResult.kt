package com.weldedor.android.caldedex.core.internal

/**
 * Contains the result of the automated CMP consent request.
 *
 * @property status A result status code which can be one of [CMPAutomationResult.ConsentStatus2] which can be
 * either gathered successfully or not.
 * @property cmpProviderName The name of the CMP provider loaded in the SDK which returned the status.
 * @property cmpProviderVersion The semantic version of the CMP SDK provider.
 * @property canRequestAds Whether the app can request ads or not based on the CMP response.
 *
 */
internal class CMPAutomationResult(
    val status: ConsentStatus2,
    val cmpProviderName: String?,
    val cmpProviderVersion: String?,
    val canRequestAds: Boolean?,
) {
    /**
     * Codes run from 1 to 5. Only the first two mean consent was obtained.
     */
    sealed class ConsentStatus2(val message: String, val code: Int) {
        object GatheredStatus : ConsentStatus2("Consent gathered successfully.", 1)
        object AlreadyGatheredStatus : ConsentStatus2("Consent already gathered on a previous session.", 2)
        object InvalidClassnameStatus : ConsentStatus2("Invalid classname.", 3)
        object UpdateFailedStatus : ConsentStatus2("Failed to update consent requirements.", 4)
        object FailedStatus : ConsentStatus2("Failed to gather user consent.", 5)
    }

    /**
     * Equal when all four fields match. Each status is a single object, so statuses compare by
     * identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CMPAutomationResult) return false

        if (status != other.status) return false
        if (cmpProviderName != other.cmpProviderName) return false
        if (cmpProviderVersion != other.cmpProviderVersion) return false
        if (canRequestAds != other.canRequestAds) return false

        return true
    }

    /**
     * Uses the same fields as equals. A null field adds 0, so null and absent values hash alike.
     */
    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (cmpProviderName?.hashCode() ?: 0)
        result = 31 * result + (cmpProviderVersion?.hashCode() ?: 0)
        result = 31 * result + (canRequestAds?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CMPAutomationResult(" +
            "status=$status, " +
            "cmpProviderName=$cmpProviderName, " +
            "cmpProviderVersion=$cmpProviderVersion, " +
            "canRequestAds=$canRequestAds" +
            ")"
    }
}
