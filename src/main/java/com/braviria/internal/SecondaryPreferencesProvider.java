/*
 * Dagger factory that passes the context from its context factory to
 * ProviderFactory.provideSecondaryPreferences on each get; the result is returned as is, with no
 * null check.
 */
package com.braviria.internal;

import android.content.Context;

public final class SecondaryPreferencesProvider implements dagger.internal.Factory {
    public final dagger.internal.Factory contextProvider;

    public SecondaryPreferencesProvider(ProviderFactory providerFactory, dagger.internal.Factory contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return ProviderFactory.provideSecondaryPreferences((Context) this.contextProvider.get());
    }
}
