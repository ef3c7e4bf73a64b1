package com.braviria.internal;

public final class OmidAdSessionFactoryProvider implements l8.c_2 {
    public final ProviderFactory module;

    public OmidAdSessionFactoryProvider(ProviderFactory providerFactory) {
        this.module = providerFactory;
    }

    @Override // l8.c_2
    public final Object get() {
        // Returns a new OmidAdSessionFactory on every call, passed through l8.e.d.
        return (OmidAdSessionFactory) l8.e.d(new OmidAdSessionFactory());
    }
}
