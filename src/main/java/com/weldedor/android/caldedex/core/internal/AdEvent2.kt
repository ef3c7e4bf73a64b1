package com.weldedor.android.caldedex.core.internal

/**
 * Ad lifecycle events that are notified, sampled and that trigger a batch send.
 */
enum class AdEvent2 {
    MatchedRequest, UnmatchedRequest, Impression, ImpressionError, Clicked, EarnedReward, Closed,
    ManualClose, ReachedRequestLimit, ConfigurationError;

    companion object {
        /** The event named by [value], case ignored; null for an unknown name. */
        fun fromValue(value: String): AdEvent2? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
