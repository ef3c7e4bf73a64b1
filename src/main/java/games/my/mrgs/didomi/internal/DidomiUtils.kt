/*
 * Extension helpers over a Didomi user status. They classify the overall acceptance level, tell
 * whether any choice has been recorded, check a single purpose, and register a ready callback
 * without letting an exception escape. The purpose ids below are the ones EventLogger checks.
 */
package games.my.mrgs.didomi.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

import io.didomi.sdk.Didomi
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.models.UserStatus

const val PURPOSE_CREATE_ADS_PROFILE = "create_ads_profile"
const val PURPOSE_SELECT_PERSONALIZED_ADS = "select_personalized_ads"
const val PURPOSE_COOKIES = "cookies"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun UserStatus.checkAcceptanceLevel(): AcceptanceLevel {
    return with(purposes) {
        when {
            consent.disabled.isEmpty() &&
            legitimateInterest.disabled.isEmpty() &&
            vendors.consent.disabled.isEmpty() &&
            vendors.legitimateInterest.disabled.isEmpty() -> AcceptanceLevel.ACCEPTED_ALL
            consent.enabled.isEmpty() &&
            legitimateInterest.enabled.isEmpty() &&
            vendors.consent.enabled.isEmpty() &&
            vendors.legitimateInterest.enabled.isEmpty() -> AcceptanceLevel.DECLINED_ALL
            else -> AcceptanceLevel.PARTIAL
        }
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Didomi.hasAcceptedAgreement(): Boolean {
    // True once any of the four id sets holds an entry, whether enabled or disabled; a failure
    // reading the status counts as no agreement.
    return try {
        val wereChoicesMade: UserStatus.Ids.() -> Boolean = {
            enabled.isNotEmpty() || disabled.isNotEmpty()
        }
        userStatus.purposes.consent.wereChoicesMade() ||
        userStatus.purposes.legitimateInterest.wereChoicesMade() ||
        userStatus.vendors.consent.wereChoicesMade() ||
        userStatus.vendors.legitimateInterest.wereChoicesMade()
    } catch (e: Exception) {
        MRGSLog.d("MRGSDidomiExt#hasAcceptedAgreement failed, cause: $e")
        false
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun UserStatus.Purposes.hasAcceptedPurpose(purpose: String): Boolean {
    // A purpose counts as accepted only when it has consent and no legitimate-interest objection.
    // A purpose without consent is false even if its legitimate interest is enabled.
    if (consent.enabled.contains(purpose)) {
        return !legitimateInterest.disabled.contains(purpose)
    }
    return false
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun Didomi.onSafeReady(callback: DidomiCallable) {
    try {
        onReady(callback)
    } catch (e: Exception) {
        MRGSLog.error("MRGSDidomiExt#onSafeRead failed, cause: ${e.message}", e)
    }
}
