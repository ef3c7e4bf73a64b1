package com.braviria.internal

import com.braviria.BraviriaConfig

/**
 * Each get reads the current config, so later config changes show in the next result.
 */
internal class ConfigBoundClientProvider(
    httpClientFactory: ProviderFactory,
    private val configProvider: dagger.internal.Factory<*>
) : dagger.internal.Factory<AppConfig> {

    // A new client is created on every call; the wrapper only checks it for null.
    override fun get(): AppConfig =
        dagger.internal.Preconditions.checkNotNullFromProvides(AppConfig(configProvider.get() as BraviriaConfig)) as AppConfig
}
