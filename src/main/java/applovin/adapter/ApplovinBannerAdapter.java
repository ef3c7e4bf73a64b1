/*
 * Adapts a banner already loaded through BannerLoaderWrapper to the BannerAdapter interface. The
 * constructor copies the view and the impression flag from the wrapper's BannerAdHolder once. The
 * load and show listeners and destroy go straight to that holder on every call. load sends no
 * request: it reports success at once, using whatever the wrapper's lastLoadInfo holds at that
 * moment.
 */
package applovin.adapter;

import android.view.View;

import com.drabenex.caldedex.core.domain.banner.BannerAdapter;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;

public final class ApplovinBannerAdapter implements BannerAdapter {
    public boolean networkImpressionAware;
    public View view;
    public final BannerLoaderWrapper loader;

    public ApplovinBannerAdapter(BannerCachedAdWrapper cached) {
        // Throws NullPointerException on a null argument before any field is read.
        cached.getClass();
        this.loader = cached.loader;
        BannerAdHolder holder = this.loader.adapter;
        // Copied only once, so a later setView or setNetworkImpressionAware changes this adapter
        // but not the holder.
        view = holder.adView;
        networkImpressionAware = holder.networkImpressionAware;
    }

    @Override
    public final void destroy() {
        loader.adapter.destroy();
    }

    @Override
    public final LoadableListener getLoadListener() {
        return loader.adapter.loadListener;
    }

    public final boolean getNetworkImpressionAware() {
        return networkImpressionAware;
    }

    public final AdapterShowListener getShowListener() {
        return loader.adapter.showListener;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void load() {
        BannerLoaderWrapper wrapper = loader;
        LoadableListener listener = wrapper.adapter.loadListener;
        if (listener != null) {
            LoadedAd loaded = wrapper.lastLoadInfo;
            // With no recorded load info, both creative id and network name are null; the extras
            // are an empty map in either case.
            listener.onLoaded(loaded != null ? new AdapterLoadInfo(loaded.creativeId, loaded.networkName, java.util.Collections.emptyMap())
                    : new AdapterLoadInfo(null, null, java.util.Collections.emptyMap()));
        }
    }

    @Override
    public final void setLoadListener(LoadableListener listener) {
        loader.adapter.loadListener = listener;
    }

    public final void setNetworkImpressionAware(boolean networkImpressionAware) {
        this.networkImpressionAware = networkImpressionAware;
    }

    public final void setShowListener(AdapterShowListener listener) {
        loader.adapter.showListener = listener;
    }

    @Override
    public final void setView(View view) {
        this.view = view;
    }
}
