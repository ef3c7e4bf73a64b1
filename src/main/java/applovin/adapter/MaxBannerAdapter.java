/*
 * Exposes a BannerAdHolder as a banner adapter that can change ad space and expire. Load, show and
 * expiration listeners are stored on the holder and read back from it. load hands the holder a
 * callback that reports failures or builds AdapterLoadInfo for the load listener, then takes the
 * holder's new ad view. The view and network-impression flag are copies held here, seeded from the
 * holder at construction.
 */
package applovin.adapter;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.banner.AdSpaceUpdatable;
import com.drabenex.caldedex.core.domain.banner.BannerAdapter;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Adaptador para banners AppLovin MAX
 * Implementa interface BannerAdapter para integração com o caldeDex SDK
 */
public final class MaxBannerAdapter implements BannerAdapter, AdSpaceUpdatable, Expirable {

    public final BannerAdHolder bannerHolder;

    /**
     * Copied from the holder at construction and replaced after each successful load. setView
     * overrides it until the next load.
     */
    public View view;
    /**
     * Only a copy: setting it here does not change the holder's own flag.
     */
    public boolean networkImpressionAware;

    public MaxBannerAdapter(BannerAdHolder bannerHolder) {
        this.bannerHolder = bannerHolder;
        this.view = bannerHolder.adView;
        this.networkImpressionAware = bannerHolder.networkImpressionAware;
    }

    @Override
    public void destroy() {
        this.bannerHolder.destroy();
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        // Reads the dispatcher's field directly, while setExpirationListener goes through its
        // setListener.
        ExpirationDispatcher holder = this.bannerHolder.expirationHolder;
        return holder.listener;
    }

    @Override
    public LoadableListener getLoadListener() {
        BannerAdHolder holder = this.bannerHolder;
        return holder.loadListener;
    }

    public boolean getNetworkImpressionAware() {
        return this.networkImpressionAware;
    }

    public AdapterShowListener getShowListener() {
        BannerAdHolder holder = this.bannerHolder;
        return holder.showListener;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void load() {
        BannerAdHolder holder = this.bannerHolder;
        
        holder.load(new BannerAdHolder.BannerLoadCallback() {
            @Override
            public void onLoadFailed(AdapterLoadError.RequestFailed failure) {
                // The listener is read at callback time, so one set after the load started still
                // gets the result. A null listener drops the event.
                LoadableListener listener = MaxBannerAdapter.this.bannerHolder.loadListener;
                
                if (listener != null) {
                    listener.onFailedToLoad(failure);
                }
            }

            @Override
            public void onLoaded(MaxAd ad) {
                LoadableListener listener = MaxBannerAdapter.this.bannerHolder.loadListener;
                
                if (listener != null) {
                    // The extras carry a single entry, reported_ecpm, holding a Float from
                    // MaxAdMapper.calculateEcpm.
                    Map ecpmInfo = MapsKt.mapOf(
                        kotlin.TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdMapper.calculateEcpm(ad)))
                    );
                    
                    AdapterLoadInfo loadInfo = new AdapterLoadInfo(
                        ad.getCreativeId(),
                        ad.getNetworkName(),
                        ecpmInfo
                    );
                    
                    listener.onLoaded(loadInfo);
                }
                
                // Atualiza a view com a do banner recém-carregado
                MaxBannerAdapter adapter = MaxBannerAdapter.this;
                // Runs after the listener call, and even when there is no listener, so a listener
                // calling getView inside onLoaded still sees the previous view.
                adapter.view = MaxBannerAdapter.this.bannerHolder.adView;
            }
        });
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener listener) {
        this.bannerHolder.expirationHolder.setListener(listener);
    }

    @Override
    public void setLoadListener(LoadableListener listener) {
        this.bannerHolder.loadListener = listener;
    }

    public void setNetworkImpressionAware(boolean networkImpressionAware) {
        this.networkImpressionAware = networkImpressionAware;
    }

    public void setShowListener(AdapterShowListener listener) {
        this.bannerHolder.showListener = listener;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void updateAdSpace(String adSpaceId) {
        // Delegated whole to the holder; this adapter keeps no ad-space id of its own.
        this.bannerHolder.updateAdSpace(adSpaceId);
    }
}
