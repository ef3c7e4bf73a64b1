/*
 * Dagger factory that constructs a fresh OmidAdSessionFactory on every get and applies the null
 * check that Dagger requires of provider results.
 */
package com.braviria.internal;

public final class OmidAdSessionFactoryProvider implements dagger.internal.Factory {
    public final ProviderFactory module;

    public OmidAdSessionFactoryProvider(ProviderFactory providerFactory) {
        this.module = providerFactory;
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return (OmidAdSessionFactory) dagger.internal.Preconditions.checkNotNullFromProvides(new OmidAdSessionFactory());
    }
}
