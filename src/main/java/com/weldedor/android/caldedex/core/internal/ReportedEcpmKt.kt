package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category

/**
 * When the override toggle is on and the adapter reports an eCPM through the
 * {@code reported_ecpm} extra, returns that value in place of [ecpm].
 * A reported zero is ignored while [CaldeDexToggles.isIgnoreReportedEcpmZeroEnabled] is on.
 */
internal fun applyReportedEcpm(
    loadInfo: AdapterLoadInfo?,
    ecpm: Float,
    tag: String,
): Float {
    if (!CaldeDexToggles.reportedEcpmOverride) return ecpm
    // toString lets numeric extras parse as well as string ones.
    val value = loadInfo?.extras?.get("reported_ecpm")?.toString()

    // An absent or unparseable extra keeps ecpm. With ecpm 0.8, an extra of "1.5" returns 1.5,
    // while "0" returns 0.8 when the ignore-zero toggle is on.
    value?.toFloatOrNull()?.let { reported ->
        if (
            !CaldeDexToggles.isIgnoreReportedEcpmZeroEnabled ||
            reported != 0f
        ) {
            CaldeDexLogger.info(Category.waterfall) { buildEcpmLogMessage(tag, ecpm, reported) }
            return reported
        }
    }

    return ecpm
}

private fun buildEcpmLogMessage(tag: String, ecpm: Float, reportedEcpm: Float?): String {
    return "$tag ecpm=$ecpm was replaced by the reported_ecpm=$reportedEcpm"
}
