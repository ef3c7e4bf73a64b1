package com.braviria.internal;

import android.content.Context;

/**
 * Resolves the context on every get and hands it to ProviderFactory.provideInstallReferrerClient,
 * so nothing is cached here.
 */
public final class InstallReferrerClientProvider implements dagger.internal.Factory {
    public final dagger.internal.Factory contextProvider;

    public InstallReferrerClientProvider(ProviderFactory providerFactory, dagger.internal.Factory contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return ProviderFactory.provideInstallReferrerClient((Context) this.contextProvider.get());
    }
}
