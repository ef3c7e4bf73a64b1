package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Root config object for targeting
 */
internal class TargetingConfig {
    @SerializedName("itt")
    private var interstitials: List<SequenceRule>? = null

    @SerializedName("rew")
    private var rewarded: List<SequenceRule>? = null

    @SerializedName("apo")
    private var appOpen: List<SequenceRule>? = null

    /**
     * For example, interstitials holding two rules, one with an unknown code, yields a one-element
     * list; if both rules fail, interstitials is null.
     */
    fun toTargeting(): AdSelection {
        return AdSelection(
            interstitials = interstitials
                ?.mapNotNull { rule -> rule.toDomain() }
                ?.takeIf { list -> list.isNotEmpty() },
            rewarded = rewarded
                ?.mapNotNull { rule -> rule.toDomain() }
                ?.takeIf { list -> list.isNotEmpty() },
            appOpen = appOpen
                ?.mapNotNull { rule -> rule.toDomain() }
                ?.takeIf { list -> list.isNotEmpty() },
        )
    }

    /**
     * Single sequence rule
     */
    class SequenceRule {
        @SerializedName("sequence")
        private var sequence: List<String> = emptyList()

        /**
         * Stays -1 when the JSON omits the field, and is passed to the domain rule unchanged.
         */
        @SerializedName("min_value_ratio")
        private var minValueRatio: Float = -1f

        @SerializedName("require_target_value")
        private var requireTargetValue: Boolean? = null

        /**
         * Convert this rule to its domain representation.
         * Returns null if the sequence is empty or contains any unknown ad type code.
         */
        fun toDomain(): AdSelection.SequenceRule? {
            // mapNotNull drops unknown codes, so a size mismatch with sequence below reveals them.
            val parsedTypes = sequence.mapNotNull { code ->
                when (code) {
                    "itt" -> AdCacheType.INTERSTITIAL
                    "rew" -> AdCacheType.REWARDED
                    "apo" -> AdCacheType.APP_OPEN
                    "ban_a" -> AdCacheType.BANNER_ADAPTIVE
                    "ban_m" -> AdCacheType.BANNER_MREC
                    "ban_t" -> AdCacheType.BANNER_TABLET
                    "ban_p" -> AdCacheType.BANNER_PORTRAIT
                    "nat_c" -> AdCacheType.NATIVE_COMPACT
                    "nat_s" -> AdCacheType.NATIVE_SMALL
                    // unknown codes map to null
                    else -> null
                }
            }

            // Reject if empty or if any code was unknown
            if (parsedTypes.isEmpty() || parsedTypes.size != sequence.size) {
                // For example, ["itt", "xyz"] parses to one type against two codes and is
                // rejected; an empty sequence is rejected as well.
                return null
            }

            return AdSelection.SequenceRule(
                sequence = parsedTypes,
                minValueRatio = minValueRatio,
                requireTargetValue = requireTargetValue ?: false,
            )
        }
    }
}
