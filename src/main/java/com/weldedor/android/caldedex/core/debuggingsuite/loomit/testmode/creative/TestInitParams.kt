package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

/**
 * Test initialization parameters for the Loomit test mode adapter.
 *
 * Use this adapter in your local or test environment to emulate different initialization results:
 *
 *   * **Success:** Set `init_failed` to `false` and specify an `init_time` (ms).
 *   * **Failure:** Set `init_failed` to `true` to simulate an initialization failure.
 */
data class TestInitParams(
    /**
     * Set to `true` if you want to simulate an initialization failure, or `false` to simulate successful
     * initialization of this ad adapter.
     */
    val initFailed: Boolean,
    /**
     * The amount of milliseconds you want to simulate that your ad adapter's initialization takes.
     */
    val initTime: Long,
) {
    companion object {
        /**
         * Always succeeds; missing or malformed values fall back to defaults.
         */
        fun createFrom(
            configurationParams: Map<String, Any?>,
        ): Either<AdapterLoadError.InvalidConfiguration, TestInitParams> {
            // A missing key gives "null", which is false; a Boolean true or the string "TRUE"
            // gives true, while "yes" gives false.
            val initFailed = configurationParams["init_failed"].toString().toBoolean()
            // Accepts a Long or a numeric string: "1500" gives 1500 ms. A Double 1500.0 becomes
            // "1500.0", which does not parse, so it gives 0 and no delay.
            val initTime = configurationParams["init_time"].toString().toLongOrNull() ?: 0L
            return TestInitParams(
                initFailed = initFailed,
                initTime = initTime,
            ).success()
        }
    }
}
