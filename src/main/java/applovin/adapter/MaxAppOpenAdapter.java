/*
 * Adapts an AppOpenAdHolder to the app-open, interstitial and ad-space show interfaces by
 * delegating to it. Readiness, destruction and the show listener live on the holder. onLoad hands
 * the holder a callback that forwards load failures to this adapter's load listener, and either
 * onShowed overload shows the holder's current MaxAppOpenAd.
 */
package applovin.adapter;

import android.app.Activity;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.drabenex.caldedex.core.domain.appopen.AppOpenAdapter;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

/**
 * Adaptador para anúncios de abertura de aplicativo da AppLovin
 */
public final class MaxAppOpenAdapter extends InterstitialAdapter implements AppOpenAdapter, ShowableFromAdSpace {

    @Override
    public AdapterShowListener getShowListener() {
        AppOpenAdHolder holder = this.state;
        return holder.showListener;
    }

    @Override
    public boolean isReady() {
        return this.state.isReady();
    }

    @Override
    public void onDestroy() {
        this.state.destroy();
    }

    /**
     * Inicia o carregamento e repassa falhas ao listener de carregamento
     */
    @Override
    public void onLoad() {
        AppOpenAdHolder holder = this.state;
        
        // Failures go to the listener that is current when the failure arrives, not when the load
        // started. With no listener set, the failure is dropped.
        holder.loadWithCallback(new LoadCallback(this) {
            @Override
            public void onLoadFailed(AdapterLoadError.RequestFailed error) {
                LoadableListener listener = MaxAppOpenAdapter.this.getLoadListener();
                
                if (listener != null) {
                    listener.onFailedToLoad(error);
                }
            }
        });
    }

    @Override
    public void onShowed(Activity activity) {
        // Throws NullPointerException on a null activity before anything is shown.
        activity.getClass();

        AppOpenAdHolder holder = this.state;
        MaxAppOpenAd ad = holder.appOpenAd;
        
        // When the holder has no ad, the call returns silently and nothing reaches the show
        // listener from here.
        if (ad != null) {
            ad.showAd();
        }
    }

    @Override
    public void setShowListener(AdapterShowListener listener) {
        AppOpenAdHolder holder = this.state;
        holder.showListener = listener;
    }

    /**
     * Exibe o anúncio para o placement indicado
     */
    @Override
    public void onShowed(Activity activity, String placement) {
        activity.getClass();
        // Both arguments are null-checked first, and the placement is then passed to showAd
        // unchanged.
        placement.getClass();

        AppOpenAdHolder holder = this.state;
        MaxAppOpenAd ad = holder.appOpenAd;
        
        if (ad != null) {
            ad.showAd(placement);
        }
    }

    public final AppOpenAdHolder state;

    public MaxAppOpenAdapter(AppOpenAdHolder state) {
        this.state = state;
    }

    /** A load's failures, for the holder; its loaded ad goes to the owner's load listener. */
    public abstract static class LoadCallback {
        /**
         * Kept for subclasses. The one built in onLoad reads its listener through
         * MaxAppOpenAdapter.this instead.
         */
        public final MaxAppOpenAdapter owner;

        public LoadCallback(MaxAppOpenAdapter owner) {
            this.owner = owner;
        }

        public abstract void onLoadFailed(AdapterLoadError.RequestFailed error);
    }
}
