/*
 * Fits a MAX banner into the mediation BannerAdapter contract by delegating loading, destruction,
 * listeners, expiration and ad-space changes to a BannerAdHolder. The adapter keeps only two local
 * values, the displayed View and the impression-awareness flag, both seeded from the holder at
 * construction. A successful load reports creative id, network name and eCPM to the holder's load
 * listener. It then refreshes the View from the holder, so callers should call getView again after
 * each load.
 */
package app.caldedex.adapters;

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

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MaxBannerAdapter implements BannerAdapter, AdSpaceUpdatable, Expirable {

    public final BannerAdHolder adHolder;
    /**
     * Copied from the holder once; the setter changes only this adapter's value and does not write
     * back to the holder.
     */
    public boolean networkImpressionAware;
    /**
     * Starts as the holder's view, is overwritten by setView, and is replaced by the holder's view
     * again after every successful load.
     */
    public View view;

    public MaxBannerAdapter(BannerAdHolder holder) {
        adHolder = holder;
        view = holder.adView;
        networkImpressionAware = holder.networkImpressionAware;
    }

    @Override
    public final void destroy() {
        adHolder.destroy();
    }

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        // Expiration listeners live on the holder's expiration object, so getter and setter stay
        // consistent with whatever that object stores.
        return adHolder.expiration.listener;
    }

    @Override
    public final LoadableListener getLoadListener() {
        return adHolder.loadListener;
    }

    @Override
    public final boolean getNetworkImpressionAware() {
        return networkImpressionAware;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return adHolder.showListener;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void load() {
        adHolder.load(new BannerAdHolder.BannerLoadCallback() {
            @Override
            public final void onLoadFailed(AdapterLoadError.RequestFailed requestFailed) {
                // Read at callback time from the holder, so a null listener silently drops the
                // failure.
                final LoadableListener listener = adHolder.loadListener;
                if (listener != null) {
                    listener.onFailedToLoad(requestFailed);
                }
            }

            @Override
            public final void onAdLoaded(MaxAd ad) {
                final LoadableListener listener = adHolder.loadListener;
                if (listener != null) {
                    // The eCPM is sent as a one-entry custom map under the key reported_ecpm,
                    // boxed as a Float.
                    Map<String, Float> customParams = MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(AdMappingKt.ecpmOf(ad))));
                    listener.onLoaded(
                            new AdapterLoadInfo(
                                    ad.getCreativeId(),
                                    ad.getNetworkName(),
                                    customParams
                            )
                    );
                }
                // Runs even when no listener is set, so the displayed view tracks the newest
                // loaded banner regardless of listeners.
                view = adHolder.adView;
            }
        });
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener listener) {
        adHolder.expiration.setListener(listener);
    }

    @Override
    public final void setLoadListener(LoadableListener listener) {
        adHolder.loadListener = listener;
    }

    @Override
    public final void setNetworkImpressionAware(boolean networkImpressionAware) {
        this.networkImpressionAware = networkImpressionAware;
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        adHolder.showListener = adapterShowListener;
    }

    @Override
    public final void setView(View view) {
        this.view = view;
    }

    @Override
    public final void updateAdSpace(String adSpace) {
        // Ad-space changes go straight to the holder; this adapter keeps no ad space of its own.
        adHolder.updateAdSpace(adSpace);
    }
}
