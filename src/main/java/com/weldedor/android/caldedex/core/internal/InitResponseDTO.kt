package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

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
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("partners")
    private val partners: List<PartnerDto>,
    @SerializedName("init_timeout")
    private val initTimeout: Long,
    @SerializedName("auction_timeout")
    private val auctionTimeout: Long,
    @SerializedName("stats")
    private val stats: StatsDTO,
    @SerializedName("retry_load")
    private val retryLoadConfigurationDTO: RetryLoadConfigurationDTO?,
    @SerializedName("toggles")
    private val toggles: Set<@JvmSuppressWildcards String> = setOf(),
    @SerializedName("economic_area")
    private val economicArea: String?,
    @SerializedName("remote_config")
    private val remoteConfig: Map<String, @JvmSuppressWildcards Any> = mapOf(),
    @SerializedName("is_test_device")
    private val isTestDevice: Boolean,
    @SerializedName("sleep_duration")
    private val sleepDuration: Long?,
    @SerializedName("max_session_background_time")
    private val maxSessionBackgroundTime: Long?,
    @SerializedName("ab_tests")
    private val abTests: List<AdRef>?,
    @SerializedName("ar")
    private val adRepositoryConfig: AdRepositoryConfigDTO?,
    @SerializedName("mappings")
    private val mappings: Map<String, NetworkConfigDto>?,
    @SerializedName("sbic")
    private val instanceCachingConfig: InstanceCachingConfigDTO?,
    @SerializedName("events_config")
    private val eventsConfig: EventsConfigDto?,
    @SerializedName("loggers")
    private val loggersConfiguration: LoggingConfigDto?,
    @SerializedName("ssc")
    private val segmentationSessionConfiguration: ReportSettingsDto?,
    @SerializedName("scope")
    private val scope: String?,
    @SerializedName("viewability")
    private val viewability: Map<String, ViewabilityConfig>?,
    @SerializedName("capping")
    private val cappingConfiguration: CacheRulesDto?,
    @SerializedName("ad_quality")
    private val adQualityConfiguration: PartnerDto?,
    @SerializedName("plugins")
    private val plugins: PluginsDto?,
    @SerializedName("context")
    private val userContext: UserContextDto?,
) {
    // Maps to InitResponse. Missing optional sections become null, with these fallbacks:
    // sleepDuration 10_000, empty maps for mappings and viewability, disabled loggers and an empty
    // plugin list.
    fun toDomain() = InitResponse(
        sessionId = sessionId,
        partners = ArrayList(partners.map { it.toModel() }),
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toEntity(),
        retryLoadConfiguration = retryLoadConfigurationDTO?.toRetryConfiguration(),
        economicArea = economicArea?.let { EconomicArea(it) },
        remoteConfig = remoteConfig,
        isTestDevice = isTestDevice,
        pacingSleepDuration = sleepDuration ?: 10_000,
        maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
        abTests = abTests?.map(AdRef::toModel),
        adRepositoryConfig = adRepositoryConfig?.toModel(),
        mappings = mappings?.mapValues { it.value.toModel() }.orEmpty(),
        instanceCachingConfig = instanceCachingConfig?.toDomain(),
        eventsConfig = eventsConfig?.toDomain(),
        loggersConfiguration = loggersConfiguration?.toLoggersConfiguration()
            ?: LoggersConfiguration.disabled,
        segmentationSessionConfiguration = segmentationSessionConfiguration?.toReportSettings(),
        scope = scope,
        viewabilityConfigurations = viewability?.mapValues { it.value.toConfig() }.orEmpty(),
        cappingConfiguration = cappingConfiguration?.toDomain(),
        adQualityConfiguration = adQualityConfiguration?.toModel(),
        plugins = (plugins?.analytics ?: emptyList()).map { it.toPlugin(PluginType.ANALYTICS) } +
            (plugins?.mmp ?: emptyList()).map { it.toPlugin(PluginType.MMP) },
    )

    // Toggles are not part of InitResponse and are read through this accessor.
    fun getToggles() = toggles

    // The user context is also left out of InitResponse and read separately.
    fun getUserContext() = userContext

}
