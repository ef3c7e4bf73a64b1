/*
 * Builds the public record of one shown impression from a waterfall load result. The companion's
 * from keeps only a result whose successResultOrNull is non-null. It takes the id, placement, ad
 * space and ad type from its own parameters and reads the network, mediation, creative and eCPM
 * fields from that success value. Ad types are stored as upper-case, underscore-joined strings.
 */
package com.drabenex.caldedex.core.api.entities

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

@Suppress("unused")
public class ImpressionData(
    public val ecpm: Float,
    public val revenue: Float,
    public val mediation: String,
    public val adNetwork: String,
    public val networkName: String,
    public val subNetworkName: String?,
    public val creativeId: String?,
    public val adSpace: String?,
    public val placementId: String,
    public val waterfallResult: LoadResult,
    public val id: String,
    public val adType: String,
) {

    override fun toString(): String {
        return "ImpressionData(ecpm=$ecpm, revenue=$revenue, adNetwork=$adNetwork, mediation=$mediation, networkName=$networkName, subNetworkName=$subNetworkName, id=$id, creativeId=$creativeId, placementId=$placementId, adSpace=$adSpace, adType=$adType, waterfallResult=$waterfallResult )"
    }

    internal companion object {
        fun from(
            id: String,
            waterfallResult: LoadResult,
            placementId: String,
            adSpace: String?,
            adType: AdType,
        ): ImpressionData? {
            return waterfallResult
                .successResultOrNull()
                ?.run {
                    ImpressionData(
                        ecpm = ecpm,
                        revenue = ecpm / 1000,
                        networkName = networkName,
                        subNetworkName = subNetworkName,
                        mediation = mediation,
                        adNetwork = adNetwork,
                        creativeId = creativeId,
                        adType = adType.toPublicString(),
                        adSpace = adSpace,
                        placementId = placementId,
                        waterfallResult = waterfallResult,
                        id = id
                    )
                }
        }

        /**
         * For example, a longName of "Rewarded Video" becomes "REWARDED_VIDEO"; only spaces are
         * replaced.
         */
        internal fun AdType.toPublicString() = longName.uppercase().replace(" ", "_")
    }
}
