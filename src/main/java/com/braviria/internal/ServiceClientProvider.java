/*
 * Passes the context from its provider to ProviderFactory.provideServiceClient on each get(), then
 * casts the result to c9.h_2; the factory argument is not stored.
 */
package com.braviria.internal;

import android.content.Context;

public final class ServiceClientProvider implements l8.c_2 {
    public final l8.c_2 contextProvider;

    public ServiceClientProvider(ProviderFactory providerFactory, l8.c_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // l8.c_2
    public final Object get() {
        return (c9.h_2) l8.e.d(ProviderFactory.provideServiceClient((Context) this.contextProvider.get()));
    }
}
