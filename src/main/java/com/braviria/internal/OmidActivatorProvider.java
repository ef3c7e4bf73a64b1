package com.braviria.internal;

public final class OmidActivatorProvider implements l8.c_2 {
    public final ProviderFactory module;

    public OmidActivatorProvider(ProviderFactory providerFactory) {
        this.module = providerFactory;
    }

    @Override // l8.c_2
    public final Object get() {
        // Returns a new OmidActivator on every call, passed through l8.e.d.
        return (OmidActivator) l8.e.d(new OmidActivator());
    }
}
