/*
 * On every get(), casts what sharedPrefsProvider yields to Lazy<SharedPrefsStore>, which checks
 * only the outer type at runtime, and wraps it in a NetworkStatsProvider.
 */
package com.braviria.internal

class SharedPrefsStoreFactory(providerFactory: ProviderFactory,
                              private val sharedPrefsProvider: SharedPreferencesFactory) : dagger.internal.Factory<NetworkStatsProvider> {
    override fun get() = sharedPrefsProvider.get().let {
        NetworkStatsProvider(it as Lazy<SharedPrefsStore>)
    }
}
