/*
 * Turns one timed ad result into the display fields for a single instance row. It picks the
 * mediation name and the sub-network name by result type, then sets each name's visibility from
 * whether that name is empty. It takes the status text and colour from the AdResult extension
 * functions, the latency from the result's string form, and formats the eCPM.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import androidx.annotation.ColorRes
import com.weldedor.android.caldedex.core.internal.AdNetwork
import com.weldedor.android.caldedex.core.internal.AdResult
import com.weldedor.android.caldedex.core.internal.MediationNetworkMapping
import java.util.Locale

data class ViewerEventInstanceUI internal constructor(
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String,
    val adNetworkNameVisibility: Int,
    val imageName: String,
    val statusText: String,
    @param:ColorRes val statusColor: Int,
    val latencyText: String,
    val ecpm: String,
) {
    companion object {
        internal fun from(
            result: AdResult.Timed, networkMapping: MediationNetworkMapping
        ): ViewerEventInstanceUI {
            // A success takes both names from its own mapping. A failure takes the mediation name
            // from the mapping that was passed in. It gets a sub-network name only when its
            // mediation key is X3M, looked up in that mapping's networks with the raw name as
            // fallback. For any other failure the sub-network name is null.
            val (mediationName, adNetworkName) = when (result) {
                is AdResult.Success -> result.mapping.name to result.getMappedSubNetwork()
                is AdResult.Failure -> networkMapping.name to if (result.information.mediationKey == AdNetwork.X3M) {
                    networkMapping.networks[result.information.name] ?: result.information.name
                } else {
                    null
                }
            }
            return ViewerEventInstanceUI(
                mediationName = mediationName,
                mediationNameVisibility = if (mediationName.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                },
                adNetworkName = adNetworkName ?: "",
                adNetworkNameVisibility = if (adNetworkName.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                },
                imageName = result.information.name,
                statusText = result.toStatusText(),
                statusColor = result.toStatusColor(),
                latencyText = "$result",
                ecpm = String.format(
                    Locale.ENGLISH, "%3.2f",
                    if (result is AdResult.Success) result.ecpm else result.information.ecpm
                ),
            )
        }
    }
}
