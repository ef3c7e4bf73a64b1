package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.consent.EconomicArea
import com.drabenex.caldedex.core.domain.plugin.PluginType
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Init response as deserialized; each field is read from the key in its annotation. Nullable
 * fields stand for sections the response may leave out.
 */
internal data class InitResponseDTO(
    @u5.c_2("session_id")
    private val sessionId: String,
    @u5.c_2("partners")
    private val partners: List<PartnerDto>,
    @u5.c_2("init_timeout")
    private val initTimeout: Long,
    @u5.c_2("auction_timeout")
    private val auctionTimeout: Long,
    @u5.c_2("stats")
    private val stats: StatsDto,
    @u5.c_2("retry_load")
    private val retryLoadConfigurationDTO: RetryLoadConfigurationDto?,
    @u5.c_2("toggles")
    private val toggles: Set<@JvmSuppressWildcards String> = setOf(),
    @u5.c_2("economic_area")
    private val economicArea: String?,
    @u5.c_2("remote_config")
    private val remoteConfig: Map<String, @JvmSuppressWildcards Any> = mapOf(),
    @u5.c_2("is_test_device")
    private val isTestDevice: Boolean,
    @u5.c_2("sleep_duration")
    private val sleepDuration: Long?,
    @u5.c_2("max_session_background_time")
    private val maxSessionBackgroundTime: Long?,
    @u5.c_2("ab_tests")
    private val abTests: List<AdRef>?,
    @u5.c_2("ar")
    private val adRepositoryConfig: AdRepositoryConfigDTO?,
    @u5.c_2("mappings")
    private val mappings: Map<String, NetworkConfigDto>?,
    @u5.c_2("sbic")
    private val instanceCachingConfig: InstanceCachingConfigDTO?,
    @u5.c_2("events_config")
    private val eventsConfig: EventsConfigDto?,
    @u5.c_2("loggers")
    private val loggersConfiguration: LoggingConfigDto?,
    @u5.c_2("ssc")
    private val segmentationSessionConfiguration: ReportSettingsDto?,
    @u5.c_2("scope")
    private val scope: String?,
    @u5.c_2("viewability")
    private val viewability: Map<String, ViewabilityConfig>?,
    @u5.c_2("capping")
    private val cappingConfiguration: CacheRulesDto?,
    @u5.c_2("ad_quality")
    private val adQualityConfiguration: PartnerDto?,
    @u5.c_2("plugins")
    private val plugins: PluginsDto?,
    @u5.c_2("context")
    private val userContext: UserContextDto?,
) {
    // Maps to NetworkConfig. Missing optional sections become null, with these fallbacks:
    // sleepDuration 10_000, empty maps for mappings and viewability, disabled loggers and an empty
    // plugin list.
    fun toDomain() = NetworkConfig(
        sessionId = sessionId,
        partners = partners.map { it.toModel() },
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toEntity(),
        retryLoadConfiguration = retryLoadConfigurationDTO?.toRetryConfiguration(),
        economicArea = economicArea?.let { EconomicArea(it) },
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        sleepDuration = sleepDuration ?: 10_000,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.map(AdRef::toModel),
        adRepositoryConfig = adRepositoryConfig?.toModel(),
        mappings = mappings?.mapValues { it.value.toModel() }.orEmpty(),
        instanceCachingConfig = instanceCachingConfig?.toDomain(),
        eventsConfig = eventsConfig?.toDomain(),
        loggers = loggersConfiguration?.toLoggersConfiguration()
            ?: LoggersConfiguration.disabled,
        segmentationSessionConfiguration = segmentationSessionConfiguration?.toReportSettings(),
        scope = scope,
        viewability = viewability?.mapValues { it.value.toConfig() }.orEmpty(),
        cappingConfiguration = cappingConfiguration?.toDomain(),
        adQualityConfiguration = adQualityConfiguration?.toModel(),
        plugins = (plugins?.analytics ?: emptyList()).map { it.toPlugin(PluginType.ANALYTICS) } +
            (plugins?.mmp ?: emptyList()).map { it.toPlugin(PluginType.MMP) },
    )

    // Toggles are not part of NetworkConfig and are read through this accessor.
    fun getToggles() = toggles

    // The user context is also left out of NetworkConfig and read separately.
    fun getUserContext() = userContext

}
