/*
 * Parses the inner compliance object of the server reply into read-only properties, all computed
 * once at construction. The source object is kept as originalJson. Every value is read with an opt
 * call, so a missing or wrongly typed key falls back to a default instead of throwing. Each region
 * flag is an integer in the JSON that becomes a Boolean.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ComplianceInfo(val originalJson: JSONObject) {
    /**
     * optString gives an empty string, not null, when the key is absent.
     */
    val country: String = originalJson.optString(J_COUNTRY)
    val city: String = originalJson.optString(J_CITY)
    /**
     * Any value above zero counts as true, so 1 and 2 both do. A value of 0, a negative value or a
     * missing key gives false. The same rule applies to every flag below.
     */
    val isUnderGDPR = originalJson.optInt(J_SHOW_GDPR, 0) > 0
    val isUnderPIPA = originalJson.optInt(J_SHOW_PIPA, 0) > 0
    val isUnderCCPA = originalJson.optInt(J_SHOW_CCPA, 0) > 0
    val isUnderCOPPA = originalJson.optInt(J_SHOW_COPPA, 0) > 0
    val isUnderBrazilLGPD = originalJson.optInt(J_SHOW_BRAZIL_LGPD, 0) > 0
    /**
     * A missing version defaults to 1, while the other integers here default to 0.
     */
    val agreementVersion = originalJson.optInt(J_GDPR_VERSION, 1)
    /**
     * 0 when the date is absent.
     */
    val agreementTime = originalJson.optLong(J_GDPR_DATE, 0)
    /**
     * An empty string when no publisher is given.
     */
    val publisher: String = originalJson.optString(J_NEW_PUBLISHER)
    val publisherAgreementVersion = originalJson.optInt(J_CHANGING_GDPR_VERSION, 0)
    val skipAgeGate = originalJson.optInt(J_SKIP_AGE_GATE, 0) > 0
    val skipAgeGateErrors = originalJson.optInt(J_SKIP_AGE_GATE_ERRORS, 0) > 0
    /**
     * The server sends this key at the root of its reply, not in this object. Api.complianceInfo
     * copies it in before construction, and it is 0 if neither place has it.
     */
    val serverTimeUnix = originalJson.optLong(J_SERVER_TIME_UNIX, 0)

    override fun toString(): String {
        return "ComplianceInfo(" +
                "country=$country, " +
                "city=$city, " +
                "isUnderGDPR=$isUnderGDPR, " +
                "isUnderPIPA=$isUnderPIPA, " +
                "isUnderCCPA=$isUnderCCPA, " +
                "isUnderCOPPA=$isUnderCOPPA, " +
                "isUnderBrazilLGPD=$isUnderBrazilLGPD, " +
                "agreementVersion=$agreementVersion, " +
                "agreementTime=$agreementTime, " +
                "publisher='$publisher', " +
                "publisherAgreementVersion=$publisherAgreementVersion, " +
                "skipAgeGate=$skipAgeGate, " +
                "skipAgeGateErrors=$skipAgeGateErrors, " +
                "serverTimeUnix=$serverTimeUnix)"
    }
}

/**
 * These keys must match the field names in the server's response object. Renaming one makes its
 * property silently fall back to the default.
 */
private const val J_COUNTRY = "country"
private const val J_CITY = "city"
private const val J_SHOW_GDPR = "showGDPR"
private const val J_SHOW_PIPA = "showPIPA"
private const val J_SHOW_CCPA = "showCCPA"
private const val J_SHOW_COPPA = "showCOPPA"
private const val J_SHOW_BRAZIL_LGPD = "showBrazilLGPD"
private const val J_GDPR_VERSION = "gdprVersion"
private const val J_GDPR_DATE = "gdprDate"
private const val J_NEW_PUBLISHER = "newPublisher"
private const val J_CHANGING_GDPR_VERSION = "changingGdprVersion"
private const val J_SKIP_AGE_GATE = "skipAgeGate"
private const val J_SKIP_AGE_GATE_ERRORS = "skipAgeGateErrors"
private const val J_SERVER_TIME_UNIX = "serverTimeUnix"
