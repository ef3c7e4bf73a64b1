package com.braviria.internal;

import android.content.Context;

public final class ServiceClientProvider implements dagger.internal.Factory {
    public final dagger.internal.Factory contextProvider;

    public ServiceClientProvider(ProviderFactory providerFactory, dagger.internal.Factory contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        // Resolves the context on every get; the client from ProviderFactory is passed through
        // l8.e.d.
        return (c9.h_2) dagger.internal.Preconditions.checkNotNullFromProvides(ProviderFactory.provideServiceClient((Context) this.contextProvider.get()));
    }
}
