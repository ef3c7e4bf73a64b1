/*
 * Prefixes every log line for one ad request with its uuid and placement id, then hands it to
 * CaldeDexLogger under the category that matches the ad type. log picks the CaldeDexLogger method
 * from the Level. The caller's message lambda only runs inside the closure given to
 * CaldeDexLogger, so whether it runs at all depends on that logger.
 */
package com.drabenex.caldedex.core.utils.logging

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(
    val adType: AdType,
    val uuid: String,
    val placementId: String,
) {

    fun log(level: Level, message: () -> String) {
        when (level) {
            Level.DEBUG -> {
                CaldeDexLogger.debug(adType.toCategory()) { formatDebugMessage(message) }
            }

            Level.INFO -> {
                CaldeDexLogger.info(adType.toCategory()) { formatInfoMessage(message) }
            }

            Level.WARN -> {
                CaldeDexLogger.warning(adType.toCategory()) { formatWarningMessage(message) }
            }

            Level.ERROR -> {
                CaldeDexLogger.error(adType.toCategory()) { formatErrorMessage(message) }
            }

            // NONE drops the entry and never calls the message lambda.
            Level.NONE -> {
                // Do nothing
            }
        }
    }

    /**
     * All four formatters build the same text, for example "uuid:(abc) pid:(p1) loaded" for uuid
     * abc, placement p1 and message "loaded".
     */
    private fun formatDebugMessage(message: () -> String) =
        "uuid:($uuid) pid:($placementId) ${message()}"

    private fun formatInfoMessage(message: () -> String) =
        "uuid:($uuid) pid:($placementId) ${message()}"

    private fun formatWarningMessage(message: () -> String) =
        "uuid:($uuid) pid:($placementId) ${message()}"

    private fun formatErrorMessage(message: () -> String) =
        "uuid:($uuid) pid:($placementId) ${message()}"

    /**
     * This is a when expression, so it must cover every AdType: a new ad type won't compile until
     * it gets a category here.
     */
    private fun AdType.toCategory(): Category {
        return when (this) {
            AdType.BANNER -> Category.banner
            AdType.INTERSTITIAL -> Category.interstitial
            AdType.REWARDED -> Category.rewarded
            AdType.APP_OPEN -> Category.appOpen
            AdType.NATIVE -> Category.native
        }
    }
}
