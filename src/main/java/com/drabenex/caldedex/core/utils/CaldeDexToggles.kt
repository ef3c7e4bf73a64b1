/*
 * Holds the enabled feature names as one read-only set, which each backend answer replaces as a
 * whole. Every check is a membership test, so a name the backend never sent reads as off, and so
 * does every toggle before the first set call. Each property or function is tied to one toggle
 * name. Several names are read by both a property and a function, and JvmName keeps their JVM
 * methods apart. Nothing is cached: every check reads the current set.
 */
package com.drabenex.caldedex.core.utils

/**
 * The SDK's feature toggles: the names the ad backend enables, set from the init and settings
 * answers. A toggle is on while its name is in the set; "app_disabled" turns the whole SDK off.
 */
object CaldeDexToggles {
    /**
     * Volatile, so a set replaced on one thread is seen by readers on other threads. Each check
     * reads one set reference, so it sees either all the old names or all the new ones, never a
     * mix.
     */
    @Volatile
    private var toggles: Set<String> = emptySet()

    /** The enabled toggle names. */
    val all: Set<String> get() = toggles

    /**
     * The property all already compiles to a getAll() method. This JvmName stops the function from
     * clashing with it, and both return the same set.
     */
    @JvmName("getAllNow")
    fun getAll(): Set<String> = toggles

    /** Replaces the enabled toggles with the names the backend sent. */
    fun setInternalToggles(names: Set<String>) {
        // toSet copies the names, so later changes to the caller's collection don't reach the
        // toggles. An empty set turns every toggle off and leaves isAppEnabled on.
        toggles = names.toSet()
    }

    /**
     * Pins the JVM name of this internal check. Every getter and function below goes through it.
     */
    @JvmName("isEnabled\$com_weldedor_android_caldedex_core")
    internal fun isEnabled(name: String): Boolean = name in toggles

    /**
     * True until the backend sends app_disabled, so an empty set leaves the app enabled.
     */
    val isAppEnabled: Boolean get() = !isAppDisabled()

    fun isAppDisabled(): Boolean = isEnabled("app_disabled")

    /**
     * Uses the same pinned JVM naming as isEnabled. The other internal members below follow it
     * too.
     */
    @JvmName("isInstanceCachingEnabled\$com_weldedor_android_caldedex_core")
    internal fun isInstanceCachingEnabled(): Boolean = isEnabled("instance_caching_enabled")

    /** Whether the banner auto-refresh of the named network's own SDK is on. */
    fun autorefreshNetworkSdkEnabled(networkName: String): Boolean =
        isEnabled("autorefresh_${networkName.lowercase()}_sdk_enabled")

    /**
     * Each getter runs the lookup again on every access, so a value copied into a field goes stale
     * after the next setInternalToggles.
     */
    val adRepoMetricsLogEmitterEnabled: Boolean get() = isEnabled("ad_repo_metrics_log_emitter_enabled")
    val bannerImpressionErrorEnabled: Boolean get() = isEnabled("banner_impression_error_enabled")
    val bannerNetworkMissingImpression: Boolean get() = isEnabled("banner_network_missing_impression")
    /**
     * A property named "disabled" is true when its toggle is present: clientSessionResetDisabled
     * is true while client_session_reset_disabled is in the set.
     */
    val clientSessionResetDisabled: Boolean get() = isEnabled("client_session_reset_disabled")
    val collectNetworkDnsInfo: Boolean get() = isEnabled("collect_network_dns_info")
    val debuggingSuiteDeveloperSettings: Boolean get() = isEnabled("debugging_suite_developer_settings")
    val detectStrictModeViolationsEnabled: Boolean get() = isEnabled("detect_strict_mode_violations_enabled")
    val devicePropertiesEnabled: Boolean get() = isEnabled("device_properties_enabled")
    val excludeUnknownHostExceptionEnabled: Boolean get() = isEnabled("exclude_unknown_host_exception_enabled")
    val filterSkippedClientBids: Boolean get() = isEnabled("filter_skipped_client_bids")
    val forceTestDevice: Boolean get() = isEnabled("force_test_device")
    val fullscreenCreativeDetector: Boolean get() = isEnabled("fullscreen_creative_detector")
    /**
     * This and the next detector property have their own names and return true even when
     * fullscreen_creative_detector is off.
     */
    val fullscreenCreativeDetectorJson: Boolean get() = isEnabled("fullscreen_creative_detector_json")
    val fullscreenCreativeDetectorWebView: Boolean get() = isEnabled("fullscreen_creative_detector_web_view")
    val fullscreenDetectorValidateActivity: Boolean get() = isEnabled("fullscreen_detector_validate_activity")
    val initCallbackWaitsForAdapters: Boolean get() = isEnabled("init_callback_waits_for_adapters")
    val isAdExpirationBannerEnabled: Boolean get() = isEnabled("ad_expiration_banner_enabled")
    val isAdExpirationReleaseDisposeBehaviorEnabled: Boolean get() = isEnabled("ad_expiration_release_dispose_behavior_enabled")
    val isAdExpirationReloadCheckFlagEnabled: Boolean get() = isEnabled("ad_expiration_reload_check_flag_enabled")
    val isAdQualityEnabled: Boolean get() = isEnabled("ad_quality_enabled")
    val isAdReportedExpirationEnabled: Boolean get() = isEnabled("ad_reported_expiration_enabled")
    /**
     * This property and isAdRepositoryDeferredStartEnabled() below read the same name, so they
     * always agree.
     */
    val isAdRepositoryDeferredStartEnabled: Boolean get() = isEnabled("ad_repository_deferred_start_enabled")
    val isAdRepositoryForceBannerSizePhoneEnabled: Boolean get() = isEnabled("ad_repository_force_banner_size_phone_enabled")
    val isApplicationExitTrackingCrashReasonsEnabled: Boolean get() = isEnabled("application_exit_tracking_crash_reasons_enabled")
    val isApplicationExitTrackingEnabled: Boolean get() = isEnabled("application_exit_tracking_enabled")
    val isApplicationExitTrackingSystemExitReasonsEnabled: Boolean get() = isEnabled("application_exit_tracking_system_exit_reasons_enabled")
    val isApplicationExitTrackingUserExitReasonsEnabled: Boolean get() = isEnabled("application_exit_tracking_user_exit_reasons_enabled")
    val isBannerAdSpaceRealTimeUpdateEnabled: Boolean get() = isEnabled("banner_ad_space_real_time_update_enabled")
    val isBannerNetworkAwareRetryEnabled: Boolean get() = isEnabled("banner_network_aware_retry_enabled")
    val isBetterAdLoadNotificationEnabled: Boolean get() = isEnabled("better_ad_load_notification_enabled")
    /**
     * Checked on its own name only, so it can be on while cmp_enabled is off, and the other way
     * round.
     */
    val isCMPConsentStringEnabled: Boolean get() = isEnabled("cmp_consent_string_enabled")
    val isCMPEnabled: Boolean get() = isEnabled("cmp_enabled")
    val isCappingEnabled: Boolean get() = isEnabled("capping_enabled")
    val isCdnFallbackEnabled: Boolean get() = isEnabled("cdn_fallback_enabled")
    val isCleanSavedIsChildDirectedEnabled: Boolean get() = isEnabled("clean_saved_is_child_directed_enabled")
    val isDebuggerSuiteEnabled: Boolean get() = isEnabled("debugger_suite_enabled")
    val isDebuggingSuiteEventViewerEnabled: Boolean get() = isEnabled("debugging_suite_event_viewer_enabled")
    val isDestroyAdapterLeakFixEnabled: Boolean get() = isEnabled("destroy_adapter_leak_fix_enabled")
    val isFullscreenAdsManualReloadingEnabled: Boolean get() = isEnabled("fullscreen_ads_manual_reloading_enabled")
    val isHealthCheckAnalysisEnabled: Boolean get() = isEnabled("health_check_analysis_enabled")
    val isHealthCheckAutoBadgeEnabled: Boolean get() = isEnabled("health_check_auto_badge_enabled")
    val isHealthCheckDebuggingSuiteEnabled: Boolean get() = isEnabled("health_check_debugging_suite_enabled")
    val isHealthCheckEnabled: Boolean get() = isEnabled("health_check_enabled")
    val isIAFForceRequireTargetValueEnabled: Boolean get() = isEnabled("iaf_force_require_target_value_enabled")
    val isIgnoreReportedEcpmZeroEnabled: Boolean get() = isEnabled("ignore_reported_ecpm_zero_enabled")
    val isLoggerEnabled: Boolean get() = isEnabled("logger_enabled")
    val isMetaViaAdMobDebugEnabled: Boolean get() = isEnabled("meta_via_ad_mob_debug_enabled")
    val isNativeAdsForceRefreshOnPresentEnabled: Boolean get() = isEnabled("native_ads_force_refresh_on_present_enabled")
    val isNetworkAutorefreshConfigurationEnabled: Boolean get() = isEnabled("network_autorefresh_configuration_enabled")
    val isNetworkAwareInitGatingEnabled: Boolean get() = isEnabled("network_aware_init_gating_enabled")
    /**
     * Reads a different name from isBannerNetworkAwareRetryEnabled, so the two retry toggles are
     * set separately.
     */
    val isNetworkAwareRetryEnabled: Boolean get() = isEnabled("network_aware_retry_enabled")
    val isPurchasesNotificationEnabled: Boolean get() = isEnabled("purchases_notification_enabled")
    val isPurchasesNotifyUnconvertedEnabled: Boolean get() = isEnabled("purchases_notify_unconverted_enabled")
    val isPurchasesSegmentationEnabled: Boolean get() = isEnabled("purchases_segmentation_enabled")
    val isRemoteLoggerRequeueFailedEntriesEnabled: Boolean get() = isEnabled("remote_logger_requeue_failed_entries_enabled")
    val isSingleLoadForSimplifiedAdsEvaluatorEnabled: Boolean get() = isEnabled("single_load_for_simplified_ads_evaluator_enabled")
    val isTimeSinceLastAdViewedEnabled: Boolean get() = isEnabled("time_since_last_ad_viewed_enabled")
    val isTraceabilityHeadersEnabled: Boolean get() = isEnabled("traceability_headers_enabled")
    /**
     * The function isUseSettingsPlacementsEnabled() further down reads the same name. This
     * property's getter already takes that JVM signature, which is why the function has a JvmName.
     */
    val isUseSettingsPlacementsEnabled: Boolean get() = isEnabled("use_settings_placements_enabled")
    val liveTestingEnabled: Boolean get() = isEnabled("live_testing_enabled")
    val mediationNameMappingsCacheEnabled: Boolean get() = isEnabled("mediation_name_mappings_cache_enabled")
    val reportedEcpmOverride: Boolean get() = isEnabled("reported_ecpm_override")
    val roundTripLatencyTrackingEnabled: Boolean get() = isEnabled("round_trip_latency_tracking_enabled")
    val simplifiedNoReadyCheckOnShow: Boolean get() = isEnabled("simplified_no_ready_check_on_show")
    val softTimeoutFailureUpdatesLatency: Boolean get() = isEnabled("soft_timeout_failure_updates_latency")
    val trackingErrorEnabled: Boolean get() = isEnabled("tracking_error_enabled")
    val waterfallExtraTime: Boolean get() = isEnabled("waterfall_extra_time")
    @get:JvmName("isGlobalCircuitBreakerEnabled\$com_weldedor_android_caldedex_core")
    internal val isGlobalCircuitBreakerEnabled: Boolean get() = isEnabled("global_circuit_breaker_enabled")
    @get:JvmName("getSendUserCustomPropertiesToAdapters\$com_weldedor_android_caldedex_core")
    internal val sendUserCustomPropertiesToAdapters: Boolean get() = isEnabled("send_user_custom_properties_to_adapters")
    @get:JvmName("getAdaptiveBannerEnabled\$com_weldedor_android_caldedex_core")
    internal val adaptiveBannerEnabled: Boolean get() = isEnabled("adaptive_banner_enabled")
    @get:JvmName("getViewabilityEarlyFullKeysMatch\$com_weldedor_android_caldedex_core")
    internal val viewabilityEarlyFullKeysMatch: Boolean get() = isEnabled("viewability_early_full_keys_match")
    /**
     * No property reads the names checked by this function or the four after it.
     */
    fun isSendReportsRetryEnabled(): Boolean = isEnabled("send_reports_retry_enabled")
    fun isPurchaseTransactionIdEnabled(): Boolean = isEnabled("purchase_transaction_id_enabled")
    /**
     * Returns true on its own name alone, even when instance_caching_enabled is off.
     */
    fun isInstanceCachingAlreadyLoadedEnabled(): Boolean = isEnabled("instance_caching_already_loaded_enabled")
    fun isConsentInformationEnabled(): Boolean = isEnabled("consent_information_enabled")
    fun isInstanceCachingX3MOnlyEnabled(): Boolean = isEnabled("instance_caching_x3m_only_enabled")
    /**
     * Each function from here repeats a property above with the same name. Without the Now suffix,
     * its JVM method would clash with that property's getter.
     */
    @JvmName("isUseSettingsPlacementsEnabledNow") fun isUseSettingsPlacementsEnabled(): Boolean = isEnabled("use_settings_placements_enabled")
    @JvmName("isAdRepositoryForceBannerSizePhoneEnabledNow") fun isAdRepositoryForceBannerSizePhoneEnabled(): Boolean = isEnabled("ad_repository_force_banner_size_phone_enabled")
    @JvmName("isPurchasesNotifyUnconvertedEnabledNow") fun isPurchasesNotifyUnconvertedEnabled(): Boolean = isEnabled("purchases_notify_unconverted_enabled")
    @JvmName("isIAFForceRequireTargetValueEnabledNow") fun isIAFForceRequireTargetValueEnabled(): Boolean = isEnabled("iaf_force_require_target_value_enabled")
    @JvmName("isBetterAdLoadNotificationEnabledNow") fun isBetterAdLoadNotificationEnabled(): Boolean = isEnabled("better_ad_load_notification_enabled")
    /**
     * Adding a function for a toggle that already has an is-prefixed property needs the same kind
     * of JvmName.
     */
    @JvmName("isAdRepositoryDeferredStartEnabledNow") fun isAdRepositoryDeferredStartEnabled(): Boolean = isEnabled("ad_repository_deferred_start_enabled")
}
