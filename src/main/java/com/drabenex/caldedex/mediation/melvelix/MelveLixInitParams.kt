/*
 * Parses an untyped adapter configuration map into an immutable init settings record, and returns
 * AdapterLoadError.InvalidConfiguration only when "app_key" is missing or null. Most flags come
 * from values turned into text and parsed with toBoolean, so only a case-insensitive "true"
 * switches them on. Several other flags depend only on whether a key is present, whatever its
 * value. Consent, disabled adapter names and user custom properties are read through helper calls
 * while the record is built.
 */
package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.mediation.ironsource.Consent

internal data class MelveLixInitParams(
    val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    val autoReloadFullscreenDisabled: Boolean,
    val automaticRewardedDisabled: Boolean,
    val enableDebugLogs: Boolean,
    val useNewRewardedAPI: Boolean,
    val consent: Consent,
    val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any?>,
    val invalidAdValidationDisabled: Boolean,
    val useAdFormatImpressionCallback: Boolean,
    val adReuseEnabled: Boolean
) {

    companion object {

        // Strips "adapter_melvelix_" and "_disabled" from matching keys and keeps the names without "_".
        private fun extractDisabledAdapters(
            params: Map<String, Any?>,
            adaptersCanBeDisabled: Boolean
        ): Set<String>? {
            // Without the opt-in key the result is null rather than an empty set, even if disable
            // keys are present.
            if (!adaptersCanBeDisabled) {
                return null
            }

            // Only the prefix is required, and the value is ignored. For example,
            // "adapter_melvelix_foo_disabled" gives "foo", while "adapter_melvelix_test_suite"
            // gives "test_suite", which is dropped for its "_".
            val prefix = "adapter_melvelix_"
            val suffix = "_disabled"
            // Keys without the suffix keep their name after removeSuffix. Two keys that reduce to
            // the same name become a single entry once the keys are collected.
            return params
                .filter { it.key.startsWith(prefix) }
                .mapKeys { it.key.removePrefix(prefix).removeSuffix(suffix) }
                .keys
                .filter { it.contains("_").not() }
                .toSet()
        }

        /**
         * The property map is passed on only when the enable key is present, with any value. A
         * non-Map value under "adapter_user_custom_properties" gives an empty map, and because of
         * type erasure the cast does not check the entry types.
         */
        private fun extractUserCustomProperties(params: Map<String, Any?>): Map<String, Any?> {
            if (params.containsKey("adapter_melvelix_user_custom_properties_enabled")) {
                return params["adapter_user_custom_properties"] as? Map<String, Any?> ?: emptyMap()
            }
            return emptyMap()
        }

        fun fromMap(params: Map<String, Any?>): Either<AdapterLoadError, MelveLixInitParams> {
            // toString accepts any value type, so a number or other object gives its text form;
            // only a missing or null entry fails.
            val appKey = params["app_key"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            // String?.toBoolean treats null as false, so a missing key gives false. "TRUE" gives
            // true, while "1" or "yes" give false.
            val verbose = (params["verbose"]?.toString().toBoolean())
            val test = (params["test"]?.toString().toBoolean())
            val userId = params["adapter_user_id"]?.toString()
            // A non-numeric "_pf" such as "abc" gives null, the same as a missing one; "1.5" gives
            // 1.5.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
            val enableIntegrationTestSuite = (params["adapter_melvelix_test_suite"]?.toString()?.toBoolean() ?: false)
            val autoReloadFullscreenDisabled = (params["adapter_melvelix_reload_fullscreen_disabled"]?.toString()?.toBoolean() ?: false)
            val automaticRewardedDisabled = (params["adapter_melvelix_auto_rewarded_disabled"]?.toString()?.toBoolean() ?: false)
            val enableDebugLogs = (params["adapter_irs_debug_logs"]?.toString()?.toBoolean() ?: false)
            // Inverted: the new rewarded API is used unless the disable key holds "true".
            val useNewRewardedAPI = !(params["adapter_melvelix_new_rewarded_api_disabled"]?.toString()?.toBoolean() ?: false)
            // These checks look only at presence, so even a "false" or null value under the key
            // counts as set.
            val adaptersCanBeDisabled = params.containsKey("adapter_melvelix_adapters_can_be_disabled")
            // A "test" value of "true" also disables invalid-ad validation, whether or not the
            // disable key is present.
            val invalidAdValidationDisabled = params.containsKey("adapter_melvelix_invalid_ad_validation_disabled") || test
            val useAdFormatImpressionCallback = !params.containsKey("adapter_melvelix_use_ad_format_impression_disabled")
            val adReuseEnabled = params.containsKey("adapter_melvelix_ad_reuse_enabled")
            return success(
                MelveLixInitParams(
                    verbose,
                    appKey,
                    userId,
                    enableIntegrationTestSuite,
                    autoReloadFullscreenDisabled,
                    automaticRewardedDisabled,
                    enableDebugLogs,
                    useNewRewardedAPI,
                    Consent.fromParams(params),
                    priceFloor,
                    adaptersCanBeDisabled,
                    extractDisabledAdapters(params, adaptersCanBeDisabled),
                    extractUserCustomProperties(params),
                    invalidAdValidationDisabled,
                    useAdFormatImpressionCallback,
                    adReuseEnabled
                )
            )
        }

    }
}
