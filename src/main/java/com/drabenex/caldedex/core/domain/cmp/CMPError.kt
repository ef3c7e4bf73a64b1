/*
 * Consent-management failures as a sealed hierarchy, one subclass per failed operation, each
 * carrying an optional provider code and a text reason.
 */
package com.drabenex.caldedex.core.domain.cmp

sealed class CMPError(
    val cmpCode: Int?,
    val reason: String
) {

    class RequirementsUpdateFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)

    class ConsentGatheringFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)

    class ShowPrivacyFormFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
}
