/*
 * Reads the extended-statistics switch from a config JSON object.
 */
package games.my.mrgs.internal.config

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val J_EXTENDED_STATISTICS_ENABLED = "extendedStatisticsEnabled"

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class ZonePlayConfig(json: JSONObject) {
    /**
     * Only an integer value of exactly 1 enables it; 0, 2 or an absent key disable it.
     */
    val isExtendedStatisticsEnabled =
        json.optInt(J_EXTENDED_STATISTICS_ENABLED, 0) == 1

    override fun toString(): String {
        return "ZonePlayConfig(isExtendedStatisticsEnabled=$isExtendedStatisticsEnabled)"
    }
}
