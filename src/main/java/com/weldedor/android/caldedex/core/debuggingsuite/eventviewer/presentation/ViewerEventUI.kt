package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation

/**
 * One row of the event viewer: a placement's latest event. The row view reads some fields under
 * other names; those lead to the same values.
 */
internal data class ViewerEventUI(
    val uuid: String?,
    val lifecycleId: String?,
    val placementId: String,
    val placementName: String?,
    val isSessionRecording: Int,
    val timestamp: Long,
    val adTypeIcon: Int,
    val typeText: Int,
    val adNetwork: String,
    val adNetworkVisibility: Int,
    val mappedSubNetwork: String?,
    val mappedSubNetworkVisibility: Int,
    val chipTextStyle: Int,
    val chipBackground: Int,
) {
    val placementIdMaxLines: Int get() = isSessionRecording
    val drawableResId: Int get() = adTypeIcon
    val nameResourceId: Int get() = typeText
    val style: Int get() = chipTextStyle

    /** The selected instance's mediation (its mapping's name). */
    val mediationName: String get() = adNetwork
    val mediationNameVisibility: Int get() = adNetworkVisibility

    /** The selected instance's network, as its mapping names it. */
    val adNetworkName: String? get() = mappedSubNetwork
    val adNetworkNameVisibility: Int get() = mappedSubNetworkVisibility
}
