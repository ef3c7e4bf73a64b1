package com.drabenex.caldedex.core.domain.waterfall.entities.request

/**
 * The ad formats: value is the name the backend uses, longName the one shown to people.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
    APP_OPEN("app_open", "App Open"),
    NATIVE("native", "Native");

    companion object {
        /** The format of a backend value; an unknown value is an error. */
        fun parse(value: String): AdType =
            entries.firstOrNull { it.value == value } ?: throw IllegalArgumentException("Unknown ad type: $value")
    }
}
