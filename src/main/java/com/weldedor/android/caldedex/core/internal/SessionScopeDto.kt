/*
 * Builds the optional Gson payload for a SessionScope. It packs the repository uptime and the
 * cache status of nine ad types into one SessionCache, which is written under the key "ar". The
 * result is null when the scope is null, or when the uptime and every status are null, so an empty
 * cache leaves the payload out.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class SessionScopeDto(
    @SerializedName("ar")
    private val cache: SessionCache? = null,
) {
    internal object Mapper {
        fun fromResponse(sessionScope: SessionScope?): SessionScopeDto? {
            if (sessionScope == null) {
                return null
            } else {
                val report = sessionScope.adRepositoryReport
                // Statuses are looked up by each AdCacheType's toString, so a type missing from
                // the map passes null to fromDto.
                val map = report.cacheStatus
                val sessionCache =
                    SessionCache(
                        report.uptimeMillis,
                        AdTypeStatusDto.fromDto(map[AdCacheType.banner.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mediumRectangle.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.interstitial.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.rewarded.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mixedRewarded.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mediatorRewarded.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mediatorInterstitial.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mediatorFollowOnRewarded.toString()]),
                        AdTypeStatusDto.fromDto(map[AdCacheType.mediatorFollowOnInterstitial.toString()]),
                    ).takeIf { it.hasValue }
                // A null cache yields a null DTO rather than a SessionScopeDto with an empty
                // field.
                return sessionCache?.let { SessionScopeDto(it) }
            }
        }

        /**
         * True when any of the ten fields is set; for example, a null uptime with only banner
         * present still counts as having a value.
         */
        private val SessionCache.hasValue: Boolean
            get() {
                return listOf(
                    uptimeMillis,
                    banner,
                    mediumRectangle,
                    interstitial,
                    rewarded,
                    mixedRewarded,
                    mediatorRewarded,
                    mediatorInterstitial,
                    mediatorFollowOnRewarded,
                    mediatorFollowOnInterstitial,
                ).any { it != null }
            }
    }
}
