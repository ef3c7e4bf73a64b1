package com.braviria.internal;

import android.content.Context;

/**
 * Resolves the context on every get and hands it to ProviderFactory.provideAuthService, so nothing
 * is cached here.
 */
public final class AuthServiceProvider implements dagger.internal.Factory {
    public final dagger.internal.Factory contextProvider;

    public AuthServiceProvider(ProviderFactory providerFactory, dagger.internal.Factory contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return ProviderFactory.provideAuthService((Context) this.contextProvider.get());
    }
}
