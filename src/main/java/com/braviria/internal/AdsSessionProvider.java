/*
 * Builds a new DefaultAdsCache on every get(). It pulls the application, cache config, cache
 * directory and file store from its four providers and casts each value to the type the
 * constructor expects.
 */
package com.braviria.internal;

import android.app.Application;

import java.io.File;

public final class AdsSessionProvider implements l8.c_2 {
    public final l8.c_2 applicationProvider;
    public final l8.c_2 cacheConfigProvider;
    public final StorageFileProvider cacheDirProvider;
    public final SettingsStore fileStoreProvider;

    public AdsSessionProvider(l8.c_2 applicationProvider, l8.c_2 cacheConfigProvider, StorageFileProvider storageFileProvider, SettingsStore settingsStore) {
        this.applicationProvider = applicationProvider;
        this.cacheConfigProvider = cacheConfigProvider;
        this.cacheDirProvider = storageFileProvider;
        this.fileStoreProvider = settingsStore;
    }

    @Override // l8.c_2
    public final Object get() {
        // Nothing is cached here: each call asks every provider again and returns a fresh
        // instance.
        return new DefaultAdsCache((Application) this.applicationProvider.get(), (CacheConfig) this.cacheConfigProvider.get(), (File) this.cacheDirProvider.get(), (FileStore) this.fileStoreProvider.get());
    }
}
