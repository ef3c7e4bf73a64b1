package com.braviria.internal

import com.braviria.BraviriaConfig

/**
 * Each get reads the current config, so later config changes show in the next result.
 */
internal class ConfigBoundClientProvider(
    httpClientFactory: ProviderFactory,
    private val configProvider: l8.c_2
) : l8.c_2 {

    // A new client is created on every call; the wrapper only checks it for null.
    override fun get(): AppConfig =
        l8.e.d(AppConfig(configProvider.get() as BraviriaConfig)) as AppConfig
}
