package com.braviria.internal;

import android.content.Context;

/**
 * Resolves the context on every get and hands it to ProviderFactory.providePreferences, so nothing
 * is cached here.
 */
public final class PreferencesProvider implements l8.c_2 {
    public final l8.c_2 contextProvider;

    public PreferencesProvider(ProviderFactory providerFactory, l8.c_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // l8.c_2
    public final Object get() {
        return ProviderFactory.providePreferences((Context) this.contextProvider.get());
    }
}
