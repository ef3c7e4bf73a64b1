package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.entities.InitSettings;
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process-wide mutable settings held in static fields. Every getter reads the current field, so
 * replacing a field changes what all callers see next.
 */
public final class SdkConfig implements SdkSettings {

    @NotNull
    public static final SdkConfig INSTANCE = new SdkConfig();

    @Nullable
    public static CacheRegistry currentConfig = null;

    @NotNull
    public static String fallbackId = "";
    @NotNull
    public static TimeoutPolicy timeouts = new TimeoutPolicy(
        5000L,
        5000L,
        10000L
    );
    @NotNull
    public static SessionStats cachePolicy = new SessionStats(
        24, 168
    );
    @NotNull
    public static List<Partner> networks = CollectionsKt.emptyList();
    @NotNull
    public static RetryConfiguration retryPolicy = new RetryConfiguration(
        5000,
        2.0f,
        120000
    );
    @NotNull
    public static RetryConfiguration secondaryRetryPolicy = new RetryConfiguration(
        2000,
        2.0f,
        120000
    );
    @NotNull
    public static InitSettings initSettings = new InitSettings.Builder().build();
    @Nullable
    public static InstanceCachingConfig session = null;
    @NotNull
    public static AdRepositoryConfig defaultState = new AdRepositoryConfig(
        CollectionsKt.emptyList(),
        null,
        null,
        null
    );
    @Nullable
    public static List<ABTest> adapters = null;

    /**
     * Set in the static block. Its sampling starts null, so getInstancesFor returns an
     * EmptyWaterfall until this is replaced.
     */
    @NotNull
    public static EventsConfig waterfallConfig;

    static {
        EventsConfig config = new EventsConfig(null, new BatchConfig(
            CollectionsKt.emptyList(),
            1,
            5000L,
            false
        ));
        waterfallConfig = config;
    }

    @NotNull
    @Override
    public final String getName() {
        // Copied to a local so the null check and the name read use the same object, even if
        // currentConfig is replaced meanwhile.
        CacheRegistry activeBundle = currentConfig;
        String name = activeBundle == null ? null : activeBundle.metadata.name;
        // fallbackId is used when there is no bundle or the bundle has no name.
        return name == null ? fallbackId : name;
    }

    @NotNull
    @Override
    public final InitConfig getConfig() {
        // Mapped from initSettings on each call, so a replaced initSettings shows up on the next
        // call.
        return InitConfigMapper.map(initSettings);
    }

    @NotNull
    @Override
    public final AdRepositoryConfig getSettings() {
        return defaultState;
    }

    @NotNull
    @Override
    public final TimeoutPolicy getRuntime() {
        return timeouts;
    }

    @NotNull
    public final List<Partner> getNetworks() {
        return networks;
    }

    @NotNull
    public final NotificationPolicy getInstancesFor(@NotNull AdType adType) {
        // Returns an EmptyWaterfall when sampling is unset or the list for this ad type is null.
        // An AdType with no case here throws.
        List<AdEvent2> events;
        EventsSampling sampling = waterfallConfig.getSampling();
        if (sampling != null) {
            switch (adType) {
                case BANNER:
                    events = sampling.getBanner();
                    break;
                case INTERSTITIAL:
                    events = sampling.getInterstitial();
                    break;
                case REWARDED:
                    events = sampling.getRewarded();
                    break;
                case APP_OPEN:
                    events = sampling.getAppOpen();
                    break;
                case NATIVE:
                    events = sampling.getNative();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return events == null ? new EmptyWaterfall() : new ListWaterfall(events);
        } else {
            return new EmptyWaterfall();
        }
    }
}
