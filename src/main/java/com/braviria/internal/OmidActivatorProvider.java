/*
 * Dagger factory that constructs a fresh OmidActivator on every get and applies the null check
 * that Dagger requires of provider results.
 */
package com.braviria.internal;

public final class OmidActivatorProvider implements dagger.internal.Factory {
    public final ProviderFactory module;

    public OmidActivatorProvider(ProviderFactory providerFactory) {
        this.module = providerFactory;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return (OmidActivator) dagger.internal.Preconditions.checkNotNullFromProvides(new OmidActivator());
    }
}
