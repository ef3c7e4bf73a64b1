package com.braviria.internal

class SharedPrefsStoreFactory(providerFactory: ProviderFactory,
                              private val sharedPrefsProvider: SharedPreferencesFactory) : l8.c_2<NetworkStatsProvider> {
    /**
     * Erasure checks only Lazy, so a wrong element type fails only when the value is read.
     */
    override fun get() = sharedPrefsProvider.get().let {
        NetworkStatsProvider(it as Lazy<SharedPrefsStore>)
    }
}
