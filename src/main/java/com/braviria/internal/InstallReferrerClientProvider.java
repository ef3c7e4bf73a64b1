/*
 * Passes the context from its provider to the static ProviderFactory.provideInstallReferrerClient
 * on each get(); the factory argument is not stored.
 */
package com.braviria.internal;

import android.content.Context;

public final class InstallReferrerClientProvider implements l8.c_2 {
    public final l8.c_2 contextProvider;

    public InstallReferrerClientProvider(ProviderFactory providerFactory, l8.c_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // l8.c_2
    public final Object get() {
        return ProviderFactory.provideInstallReferrerClient((Context) this.contextProvider.get());
    }
}
