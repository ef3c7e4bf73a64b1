/*
 * Fits a MAX app-open ad into the mediation AppOpenAdapter contract by delegating to an
 * AppOpenAdHolder. The holder keeps the loaded MaxAppOpenAd, its readiness and the show listener.
 * This adapter forwards load requests, destruction and listener wiring to it. Load failures are
 * relayed to the superclass load listener, and showing calls the holder's current ad with or
 * without an ad space.
 */
package app.caldedex.adapters;

import android.app.Activity;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.drabenex.caldedex.core.domain.appopen.AppOpenAdapter;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

public final class MaxAppOpenAdapter extends AppOpenAdapter implements ShowableFromAdSpace {

    /**
     * The holder owns the ad and its show listener, so both setter and getter read through to it
     * rather than keeping a copy here.
     */
    public final AppOpenAdHolder adHolder;

    public MaxAppOpenAdapter(AppOpenAdHolder holder) {
        super();
        adHolder = holder;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return adHolder.showListener;
    }

    @Override
    public final boolean isReady() {
        return adHolder.isReady();
    }

    @Override
    public final void onDestroy() {
        adHolder.destroy();
    }

    @Override
    public final void onLoad() {
        // Only the failure path is handled in this callback.
        adHolder.load(new AppOpenAdHolder.AppOpenLoadCallback() {
            @Override
            public final void onLoadFailed(AdapterLoadError.RequestFailed requestFailed) {
                // The listener is read when the failure arrives, not when loading starts, so a
                // listener set or cleared mid-load is respected; a null listener drops the
                // failure.
                final LoadableListener loadListener = MaxAppOpenAdapter.this.getLoadListener();
                if (loadListener != null) {
                    loadListener.onFailedToLoad(requestFailed);
                }
            }
        });
    }

    @Override
    public final void onShowed(Activity activity) {
        // With no ad in the holder, for example before a load or after destroy, the show request
        // does nothing and no listener is notified here.
        MaxAppOpenAd appOpenAd = adHolder.appOpenAd;
        if (appOpenAd != null) {
            appOpenAd.showAd();
        }
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        adHolder.showListener = adapterShowListener;
    }

    @Override
    public final void onShowed(Activity activity, String adSpace) {
        // Same as the plain show, but passes the ad space to the SDK so the impression is
        // attributed to that placement.
        MaxAppOpenAd appOpenAd = adHolder.appOpenAd;
        if (appOpenAd != null) {
            appOpenAd.showAd(adSpace);
        }
    }
}
