/*
 * Flattens ad-load and impression results into string-to-string maps for use as event parameters,
 * storing structured parts as JSON text. WeldeDorTracker passes these maps to the tracker along
 * with network, mediation and revenue.
 */
package games.my.mrgs.weldedor.internal

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceResult
import org.json.JSONObject

object AdEventParams {

    fun toLoadedParams(
        success: InstanceResult.Success,
        placementId: String,
        waterfallId: String,
        lifecycleId: String,
        extras: Map<String, Any?>,
    ): Map<String, String> {
        // Instance details are serialized into one JSON string so the result map stays flat.
        val information = JSONObject().apply {
            put("id", success.information.id)
            put("name", success.information.name)
            put("classname", success.information.classname)
            put("ecpm", success.information.ecpm)
        }
        return mapOf(
            "placement" to placementId,
            "waterfall_id" to waterfallId,
            "lifecycle_id" to lifecycleId,
            "latency" to success.latencyInMillis.inWholeSeconds.toString(),
            "network_name" to success.adNetwork,
            "mediation" to success.mediation,
            "ecpm_payload" to success.ecpm.toString(),
            "extras" to JSONObject(extras).toString(),
            "information" to information.toString(),
        )
    }

    fun toImpressionParams(adType: String, data: ImpressionData): Map<String, String> {
        return mapOf(
            "id" to data.id,
            "ad_type" to adType,
            "placement" to data.placementId,
            "ecpm_payload" to data.ecpm.toString(),
            "revenue" to data.revenue.toString(),
            "network_name" to data.adNetwork,
            "mediation" to data.mediation,
            "sub_network_name" to (data.subNetworkName ?: ""),
            "creative_id" to (data.creativeId ?: ""),
            "ad_space" to (data.adSpace ?: ""),
        )
    }
}
