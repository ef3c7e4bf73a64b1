/*
 * Passes the context from its provider to the static ProviderFactory.provideAuthService on each
 * get(); the factory argument is not stored.
 */
package com.braviria.internal;

import android.content.Context;

public final class AuthServiceProvider implements l8.c_2 {
    public final l8.c_2 contextProvider;

    public AuthServiceProvider(ProviderFactory providerFactory, l8.c_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override // l8.c_2
    public final Object get() {
        return ProviderFactory.provideAuthService((Context) this.contextProvider.get());
    }
}
