/*
 * Builds the asset store by passing the cache directory, SDK config, asset manager and network
 * client from its providers to the static NetworkModule.provideAssetStore on every get().
 */
package com.braviria.internal;

import android.content.res.AssetManager;

import java.io.File;

public final class AssetStoreProvider implements l8.c_2 {
    public final StorageFileProvider cacheDirProvider;
    public final l8.a_2 configProvider;
    public final AssetManagerProvider assetsProvider;
    public final NetworkClientProvider networkClientProvider;

    public AssetStoreProvider(NetworkModule module, StorageFileProvider storageFileProvider, l8.a_2 configProvider, AssetManagerProvider assetManagerProvider, NetworkClientProvider networkClientProvider) {
        this.cacheDirProvider = storageFileProvider;
        this.configProvider = configProvider;
        this.assetsProvider = assetManagerProvider;
        this.networkClientProvider = networkClientProvider;
    }

    @Override // l8.c_2
    public final Object get() {
        // The module argument to the constructor is not kept, because provideAssetStore is called
        // statically; each call asks every provider again and casts each value to the type the
        // module expects.
        return (AssetStore) l8.e.d(NetworkModule.provideAssetStore((File) this.cacheDirProvider.get(), (SdkConfig) this.configProvider.get(), (AssetManager) this.assetsProvider.get(), (NetworkClient) this.networkClientProvider.get()));
    }
}
