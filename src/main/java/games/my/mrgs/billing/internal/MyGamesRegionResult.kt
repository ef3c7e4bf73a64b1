/*
 * Parses a MyGames region-availability response into the result interface. All three fields are
 * read in the constructor, so a missing or wrongly typed available, countryCode or decisionSource
 * key throws JSONException, and no object is created.
 */
package games.my.mrgs.billing.internal

import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionResult
import org.json.JSONException
import org.json.JSONObject

class MyGamesRegionResult @Throws(JSONException::class) constructor(val json: JSONObject) : MRGSMyGamesBillingRequestRegionResult {

        private val available = json.getBoolean("available")
        private val countryCode = json.getString("countryCode")
        private val decisionSource = json.getString("decisionSource")

        override fun isAvailable() = available

        override fun getCountryCode() = countryCode

        override fun getAvailabilityDecision(): MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision {
            // Only "store" and "customStore" are matched; any other value, including an unknown
            // one, maps to GEO_IP.
            return when(decisionSource) {
                "store" -> MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.STORE
                "customStore" -> MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.CUSTOM_STORE
                else -> MRGSMyGamesBillingRequestRegionResult.AvailabilityDecision.GEO_IP
            }
        }

        override fun toString(): String {
            // Prints the raw JSON after the interface name, not the parsed fields.
            return "MRGSMyGamesBillingRequestRegionResult$json"
        }
}
