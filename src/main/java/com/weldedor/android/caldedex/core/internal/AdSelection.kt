package com.weldedor.android.caldedex.core.internal

/**
 * In-app-fill targeting: per fullscreen format, the sequences of cache types to pick from; a null
 * list means no rule for that format.
 */
internal data class AdSelection(
    val interstitials: List<SequenceRule>?,
    val rewarded: List<SequenceRule>?,
    val appOpen: List<SequenceRule>?,
) {
    data class SequenceRule(
        val sequence: List<AdCacheType>,
        val minValueRatio: Float,
        val requireTargetValue: Boolean,
    )
}
