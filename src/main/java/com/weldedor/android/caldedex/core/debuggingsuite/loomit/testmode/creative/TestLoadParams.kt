/*
 * Turns a string-to-string configuration map into typed timings, error settings and refresh
 * settings for a test ad adapter. createFrom looks up each key named by the companion constants.
 * It parses numbers with toLongOrNull or toIntOrNull, so a missing or non-numeric value becomes
 * null or falls back to a fixed default. Event timings start from develop-mode defaults, and any
 * parseable map entries replace them. The result is always wrapped in a success Either; no input
 * produces a failure.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/**
 * A null timing or error code means the key was absent or did not parse. loadTime and refreshTime
 * always hold a value, because createFrom defaults them to 50 and 10000.
 */
internal data class TestLoadParams(
    val loadTime: Long,
    val expirationTime: Long?,
    val openTime: Long?,
    val showTime: Long?,
    val impressionTime: Long?,
    val clickTime: Long?,
    val closeTime: Long?,
    val rewardTime: Long?,
    val exceptionTime: Long?,
    val loadErrorCode: Int?,
    val loadErrorName: String?,
    val presentErrorCode: Int?,
    val presentErrorName: String?,
    val developMode: Boolean = false,
    val presentErrorAdFormat: String? = null,
    val autoRefresh: Boolean = false,
    val refreshTime: Long = 10000,
) {
    /**
     * KEY_AUTO_REFRESH and KEY_REFRESH_TIME are also used by TestModeWaterfallRepository to seed
     * default adapter params.
     */
    companion object {
        const val KEY_DEVELOP_MODE = "develop_mode"
        const val KEY_LOAD_TIME = "load_time"
        const val KEY_EXPIRATION_TIME = "expiration_time"
        const val KEY_OPEN_TIME = "open_time"
        const val KEY_SHOW_TIME = "show_time"
        const val KEY_IMPRESSION_TIME = "impression_time"
        const val KEY_CLICK_TIME = "click_time"
        const val KEY_CLOSE_TIME = "close_time"
        const val KEY_REWARD_TIME = "reward_time"
        const val KEY_EXCEPTION_TIME = "exception_time"
        const val KEY_LOAD_ERROR_CODE = "load_error_code"
        const val KEY_LOAD_ERROR_NAME = "load_error_name"
        const val KEY_PRESENT_ERROR_CODE = "present_error_code"
        const val KEY_PRESENT_ERROR_NAME = "present_error_name"
        const val KEY_PRESENT_ERROR_AD_FORMAT = "present_error_ad_format"
        const val KEY_AUTO_REFRESH = "auto_refresh"
        const val KEY_REFRESH_TIME = "refresh_time"

        fun createFrom(map: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, TestLoadParams> {
            // Kotlin's String.toBoolean is true only for "true", in any letter case. So "yes" or
            // "1" turns develop mode off rather than failing.
            val developMode = map[KEY_DEVELOP_MODE]?.toBoolean() ?: false
            var openTime: Long? = null
            var showTime: Long? = null
            var impressionTime: Long? = null
            var clickTime: Long? = null
            var closeTime: Long? = null
            var rewardTime: Long? = null
            // Develop mode supplies default event timings that explicit values override
            if (developMode) {
                // For example, with develop_mode "true" and show_time "300", showTime ends up as
                // 300 while openTime keeps 100.
                openTime = 100
                showTime = 100
                impressionTime = 500
                clickTime = 750
                closeTime = 2000
                rewardTime = 1500
            }

            // A malformed number never fails the parse. For example, load_time "abc" gives
            // loadTime 50. Error names and the ad format are passed through unparsed, exactly as
            // the map holds them.
            return success(
                TestLoadParams(
                    loadTime = map[KEY_LOAD_TIME]?.toLongOrNull() ?: 50,
                    expirationTime = map[KEY_EXPIRATION_TIME]?.toLongOrNull(),
                    openTime = map[KEY_OPEN_TIME]?.toLongOrNull() ?: openTime,
                    showTime = map[KEY_SHOW_TIME]?.toLongOrNull() ?: showTime,
                    impressionTime = map[KEY_IMPRESSION_TIME]?.toLongOrNull() ?: impressionTime,
                    clickTime = map[KEY_CLICK_TIME]?.toLongOrNull() ?: clickTime,
                    closeTime = map[KEY_CLOSE_TIME]?.toLongOrNull() ?: closeTime,
                    rewardTime = map[KEY_REWARD_TIME]?.toLongOrNull() ?: rewardTime,
                    exceptionTime = map[KEY_EXCEPTION_TIME]?.toLongOrNull(),
                    loadErrorCode = map[KEY_LOAD_ERROR_CODE]?.toIntOrNull(),
                    loadErrorName = map[KEY_LOAD_ERROR_NAME],
                    presentErrorCode = map[KEY_PRESENT_ERROR_CODE]?.toIntOrNull(),
                    presentErrorName = map[KEY_PRESENT_ERROR_NAME],
                    presentErrorAdFormat = map[KEY_PRESENT_ERROR_AD_FORMAT],
                    developMode = developMode,
                    autoRefresh = map[KEY_AUTO_REFRESH]?.toBoolean() ?: false,
                    refreshTime = map[KEY_REFRESH_TIME]?.toLongOrNull() ?: 10000
                )
            )
        }
    }
}
